/*
 * Builds a two-tab screen for creating or editing one port-forwarding server record. The Settings
 * tab holds the name, logging, start and wifi options, and the Rules tab lists the record's
 * forward rules with an Add button. onCreate copies the record whose uniqueId matches the
 * _server_uniqueid extra into the plain fields, which seed the controls and also serve as the
 * baseline that onBackPressed compares against. Back with changes opens a save prompt whose
 * listeners receive this activity. saveServer and resetServer are the public ways to finish: both
 * refresh the shared DataAccess list and then close the screen.
 */
package com.seldetra.portforwarderultimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;

public class viewServerPF extends Activity {
    TabHost tabHost;
    TabHost.TabSpec settingsTab;
    TabHost.TabSpec rulesTab;
    /**
     * Holds the boolean flags that make each information dialog in onCreate appear only while its
     * key reads false.
     */
    PreferenceStore prefs;

    LinearLayout rootLayout;
    ListView rulesList;

    LinearLayout settingsLayout;
    LinearLayout scrollContainer;
    LinearLayout bottomLayout;

    EditText nameEdit;
    CheckBox loggingCheck;
    CheckBox logErrorsCheck;
    CheckBox vibrateCheck;
    CheckBox bootCheck;
    CheckBox wifiCheck;
    EditText wifiNameEdit;
    CheckBox directStartCheck;
    CheckBox iptablesCheck;
    CheckBox superUserCheck;
    Button clearAllButton;

    LinearLayout buttonBarContainer;
    LinearLayout buttonBar;

    Button ssidButton;
    Button bssidButton;

    ViewFactory viewFactory = new ViewFactory();
    DialogFactory dialogFactory = new DialogFactory();

    /**
     * An empty id means a new server; otherwise it selects the record to load and later to
     * replace.
     */
    String serverId;
    /**
     * These fields keep the values as loaded, so onBackPressed can tell whether any control was
     * changed.
     */
    String originalName;
    boolean loggingEnabled;
    boolean logErrorsOnly;
    boolean vibrateOnConnect;
    boolean rulesChanged;
    boolean startOnBoot;
    boolean wifiAutoStart;
    String wifiName;
    boolean startDirectly;
    boolean forceIptables;
    boolean forceSuperUser;
    /**
     * Set from the _isarmiptablesavailable extra; when false, onCreate may show the iptables
     * information dialog.
     */
    boolean armIptablesAvailable;
    int selectedPosition;

    /**
     * These defaults remain when the id is empty or matches no record: logging and forced super
     * user are on, and every other option is off.
     */
    public viewServerPF() {
        serverId = "";
        originalName = "";
        loggingEnabled = true;
        logErrorsOnly = false;
        vibrateOnConnect = false;
        rulesChanged = false;
        startOnBoot = false;
        wifiAutoStart = false;
        wifiName = "";
        startDirectly = false;
        forceIptables = false;
        forceSuperUser = true;
        armIptablesAvailable = true;
        selectedPosition = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = new PreferenceStore(this);

        Intent intent = getIntent();
        // Both extras are read without checks, so the intent must carry a bundle and a non-null
        // server id, since equals is called on it.
        serverId = intent.getExtras().getString("_server_uniqueid");
        armIptablesAvailable = intent.getExtras().getBoolean("_isarmiptablesavailable");

        if (!serverId.equals("")) {
            Iterator iterator = DataAccess.getInstance().entries.iterator();
            while (iterator.hasNext()) {
                ServerConfig serverconfig = (ServerConfig) iterator.next();
                // The loop does not stop at the first match, so if two records share an id, the
                // last one's values are used.
                if (serverconfig.uniqueId.equals(serverId)) {
                    originalName = serverconfig.name;
                    loggingEnabled = serverconfig.loggingEnabled;
                    logErrorsOnly = serverconfig.logErrorsOnly;
                    vibrateOnConnect = serverconfig.vibrateOnConnect;
                    startOnBoot = serverconfig.startOnBoot;
                    wifiAutoStart = serverconfig.wifiAutoStart;
                    wifiName = serverconfig.wifiName;
                    startDirectly = serverconfig.startDirectly;
                    forceIptables = serverconfig.forceIptables;
                    forceSuperUser = serverconfig.forceSuperUser;
                }
            }
        }

        this.rootLayout = this.viewFactory.createLinearLayout(this);
        this.rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

        // The TabHost is assembled in code rather than inflated, so its child views must carry the
        // ids that TabHost expects.
        this.tabHost = new TabHost(this, null);

        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        this.tabHost.addView(tabLayout);

        TabWidget tabWidget = new TabWidget(this);
        tabWidget.setId(android.R.id.tabs);
        tabLayout.addView(tabWidget);

        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setId(android.R.id.tabcontent);
        contentLayout.setPadding(5, 5, 5, 5);
        tabLayout.addView(contentLayout);

        // setup() locates the TabWidget and FrameLayout through the android.R.id.tabs and
        // android.R.id.tabcontent ids set above, so it must come after they are added and before
        // any addTab call.
        this.tabHost.setup();

        this.settingsLayout = this.viewFactory.createLinearLayout(this);

        this.scrollContainer = this.viewFactory.createLinearLayout(this);
        ScrollView scrollView = this.viewFactory.createScrollView(this);
        // Only the settings column scrolls; scrollContainer wraps the ScrollView as a single view.
        scrollView.addView(this.settingsLayout);
        this.scrollContainer.addView(scrollView);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Server name"));

        this.nameEdit = this.viewFactory.createSingleLineEditText(this, this.originalName);
        this.settingsLayout.addView(this.nameEdit);

        LinearLayout arrangeLayout = this.viewFactory.createHorizontalLayout(this);
        this.clearAllButton = this.viewFactory.createButton(this);
        this.clearAllButton.setText("Clear all");
        this.clearAllButton.setOnClickListener(new ClearIptablesClickListener(this));
        arrangeLayout.addView(this.clearAllButton);

        arrangeLayout.addView(this.viewFactory.createHiddenButton(this));
        this.settingsLayout.addView(arrangeLayout);

        this.iptablesCheck = this.viewFactory.createCheckBox(this,
                "Force using internal iptables (advanced)", this.forceIptables);
        this.settingsLayout.addView(this.iptablesCheck);
        this.iptablesCheck.setOnCheckedChangeListener(new BuiltInIptablesInfoListener(this));

        this.superUserCheck = this.viewFactory.createCheckBox(this,
                "Force running as super user", this.forceSuperUser);
        this.superUserCheck.setOnCheckedChangeListener(new SuperUserInfoListener(this));
        this.settingsLayout.addView(this.superUserCheck);

        this.vibrateCheck = this.viewFactory.createCheckBox(this,
                "Vibrate on new connection", this.vibrateOnConnect);
        this.settingsLayout.addView(this.vibrateCheck);

        this.loggingCheck = this.viewFactory.createCheckBox(this,
                "Enable logging", this.loggingEnabled);
        this.loggingCheck.setOnCheckedChangeListener(new PortFieldToggleListener(this));
        this.settingsLayout.addView(this.loggingCheck);

        this.logErrorsCheck = this.viewFactory.createCheckBox(this,
                "Only log errors", this.logErrorsOnly);
        this.settingsLayout.addView(this.logErrorsCheck);

        // The initial enabled state follows the loaded logging flag; later changes go through the
        // listener attached to loggingCheck.
        if (!this.loggingEnabled) {
            this.logErrorsCheck.setEnabled(false);
        }

        this.bootCheck = this.viewFactory.createCheckBox(this,
                "Start on boot", this.startOnBoot);
        this.bootCheck.setOnCheckedChangeListener(new PfBootStartInfoListener(this));
        this.settingsLayout.addView(this.bootCheck);

        this.directStartCheck = this.viewFactory.createCheckBox(this,
                "Start directly when app starts clean", this.startDirectly);
        this.directStartCheck.setOnCheckedChangeListener(new PfStartOnOpenInfoListener(this));
        this.settingsLayout.addView(this.directStartCheck);

        this.wifiCheck = this.viewFactory.createCheckBox(this,
                "Start server when connected to selected wifi network and stop when disconnected", this.wifiAutoStart);
        this.wifiCheck.setOnCheckedChangeListener(new PfFieldsToggleListener(this));
        this.settingsLayout.addView(this.wifiCheck);

        this.wifiNameEdit = this.viewFactory.createSingleLineEditText(this, this.wifiName);
        this.settingsLayout.addView(this.wifiNameEdit);

        LinearLayout wifiArrangeLayout = this.viewFactory.createHorizontalLayout(this);
        this.ssidButton = this.viewFactory.createButton(this);
        this.ssidButton.setText("Get current SSID");
        this.ssidButton.setOnClickListener(new PfSsidFillClickListener(this));
        wifiArrangeLayout.addView(this.ssidButton);

        this.bssidButton = this.viewFactory.createButton(this);
        this.bssidButton.setText("Get current BSSID");
        this.bssidButton.setOnClickListener(new PfBssidFillClickListener(this));
        wifiArrangeLayout.addView(this.bssidButton);

        this.settingsLayout.addView(wifiArrangeLayout);

        // The wifi name field and both fill buttons start disabled unless wifi auto-start was
        // loaded as on, matching the checkbox state.
        if (!this.wifiAutoStart) {
            this.wifiNameEdit.setEnabled(false);
            this.ssidButton.setEnabled(false);
            this.bssidButton.setEnabled(false);
        }

        // bottomLayout stacks the button bar, the optional ad and the rules list in that order.
        this.bottomLayout = this.viewFactory.createLinearLayout(this);

        ButtonBarBuilder buttonBarBuilder = new ButtonBarBuilder();
        this.buttonBarContainer = buttonBarBuilder.build(this, this.bottomLayout,
                getWindowManager());

        // The row for the Add button is found by resource id inside the built container, and the
        // button is placed between two views from createWeightedLayout.
        this.buttonBar = (LinearLayout) this.buttonBarContainer.findViewById(R.id.linearLayout_buttonbar_1);

        this.buttonBar.addView(this.viewFactory.createWeightedLayout(this));
        this.buttonBar.addView(this.viewFactory.createImageButtonWithLabel(this, "Add",
                R.drawable.add_unsel, R.drawable.add_sel, new AddRuleClickListener(this)));
        this.buttonBar.addView(this.viewFactory.createWeightedLayout(this));

        this.bottomLayout.addView(this.buttonBarContainer);

        AdView adView = null;
        // adView stays null unless ads are enabled; the later loadAd call repeats this same check,
        // so enabled must not change in between.
        if (DataAccess.getInstance().enabled) {
            LinearLayout adContainer = new LinearLayout(this);
            adContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            adContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout adWrapper = new LinearLayout(this);
            LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            adWrapper.setLayoutParams(adLayoutParams);

            adView = new AdView(this, AdSize.BANNER, DataAccess.getInstance().appKey);
            adWrapper.addView(adView);
            adContainer.addView(adWrapper);
            this.bottomLayout.addView(adContainer);
        }

        // The rules list is a view owned by the DataAccess singleton, so it is initialised with
        // this activity before it is read and placed here.
        DataAccess.getInstance().initSecondListView(this);
        this.rulesList = DataAccess.getInstance().secondListView;
        this.rulesList.setOnItemClickListener(new RuleItemClickListener(this));
        this.bottomLayout.addView(this.rulesList);

        this.settingsTab = this.tabHost.newTabSpec("Tsettings");
        this.settingsTab.setIndicator("Settings");
        this.settingsTab.setContent(new FirstTabContentFactory(this));

        this.rulesTab = this.tabHost.newTabSpec("Trules");
        this.rulesTab.setIndicator("Rules");
        this.rulesTab.setContent(new SecondTabContentFactory(this));

        // Any tabs already present are cleared before the two specs are added, so Settings is
        // index 0 and Rules is index 1.
        this.tabHost.clearAllTabs();
        this.tabHost.addTab(this.settingsTab);
        this.tabHost.addTab(this.rulesTab);

        this.rootLayout.addView(this.tabHost);

        setContentView(this.rootLayout);
        // The rules for serverId are shown only after the content view is set.
        DataAccess.getInstance().showEntriesFor(this, this.serverId);

        if (DataAccess.getInstance().enabled) {
            AdRequest adRequest = new AdRequest();
            // When the loading flag is set, the emulator and one fixed device are registered as
            // test devices for the request.
            if (DataAccess.getInstance().loading) {
                adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
                adRequest.addTestDevice("E8C20955AE87EC71ED734858E0F13A0A");
            }
            adView.loadAd(adRequest);
        }

        // This notice appears only when the extra reports no ARM iptables and the preference key
        // is still false; its Continue listener receives this activity.
        if (!armIptablesAvailable && !prefs.getBoolean("mssg_settingsarmsertryry", false)) {
            AlertDialog.Builder alertDialog = dialogFactory.createMessageDialog(this, "Information", "Your device does not support the ARM iptables library or has one preinstalled. You can still try to use the port forwarder but it probably won't work. Please try to install iptables manually, just contact us for help at support@vendor.example or search Android Play for iptables.");
            alertDialog.setPositiveButton("Continue", new PfArmSettingSaveListener(this));
            alertDialog.show();
        }

        // The root notice is gated on its own preference key, independently of the ARM notice, so
        // both dialogs can open on the same launch.
        if (!prefs.getBoolean("mssg_settingscheckrootdsfs", false)) {
            AlertDialog.Builder alertDialog2 = dialogFactory.createMessageDialog(this, "Information", "The app will require running as super user (requires a rooted phone), otherwise we won't be able to update the iptables for the forwarding. We will now check whether we can get root.");
            alertDialog2.setPositiveButton("Continue", new RootCheckDialogListener(this));
            alertDialog2.show();
        }
    }

    /**
     * rulesChanged forces the save prompt even when no control differs from the baseline.
     */
    @Override
    public void onBackPressed() {
        // Strings are compared exactly, without trimming, so adding only a trailing space to the
        // name still counts as a change and triggers the prompt.
        if (!this.nameEdit.getText().toString().equals(originalName)
                || !this.wifiNameEdit.getText().toString().equals(wifiName)
                || loggingEnabled != this.loggingCheck.isChecked()
                || logErrorsOnly != this.logErrorsCheck.isChecked()
                || vibrateOnConnect != this.vibrateCheck.isChecked()
                || wifiAutoStart != this.wifiCheck.isChecked()
                || rulesChanged
                || startOnBoot != this.bootCheck.isChecked()
                || startDirectly != this.directStartCheck.isChecked()
                || forceIptables != this.iptablesCheck.isChecked()
                || forceSuperUser != this.superUserCheck.isChecked()) {
            new AlertDialog.Builder(this)
                    .setTitle("Choice")
                    .setMessage("Do you want to save the settings?")
                    .setPositiveButton("Yes", new ServerRetryClickListener(this))
                    .setNegativeButton("No", new ServerResetClickListener(this))
                    .setCancelable(true)
                    .create().show();
        } else {
            // Nothing differs from the loaded values, so the screen closes without asking.
            super.onBackPressed();
        }
    }

    /**
     * The rules list is the loaded record's own list, so reloading the records from storage drops
     * unsaved rule edits. The activity then closes without saving.
     */
    public final void resetServer() {
        // The shared list is refreshed before the activity closes.
        DataAccess.getInstance().refreshList(this);
        super.onBackPressed();
    }

    /**
     * Runs the checks in order: name not empty, at least one rule, and name unique and not
     * reserved. Each failure shows an error dialog and returns with the screen still open. When
     * all checks pass, it writes the whole server list and closes.
     */
    public final void saveServer() {
        // The list is read from storage here, and the record is replaced in this list rather than
        // in DataAccess.getInstance().entries.
        ServerList serverList = NetworkUtils.loadAllData(this);
        String name = this.nameEdit.getText().toString();

        if (name.equals("")) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in a name for the server.");
            return;
        }

        if (DataAccess.getInstance().currentEntries.size() == 0) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to add at least one rule.");
            return;
        }

        // Names are compared case-insensitively, and the record's own id is skipped, so keeping a
        // name passes. Renaming to "web" while another record is named "Web" is rejected.
        boolean nameExists = false;
        Iterator iterator = DataAccess.getInstance().entries.iterator();
        while (iterator.hasNext()) {
            ServerConfig serverconfig = (ServerConfig) iterator.next();
            if (serverconfig.name.toLowerCase().equals(name.toLowerCase())
                    && !serverconfig.uniqueId.equals(this.serverId)) {
                nameExists = true;
            }
        }

        // These words are compared lowercased, so "FTP" or "Wifi" are refused just as their
        // lowercase forms are.
        if (name.toLowerCase().equals("mail")
                || name.toLowerCase().equals("ftp")
                || name.toLowerCase().equals("system")
                || name.toLowerCase().equals("dydns")
                || name.toLowerCase().equals("system")
                || name.toLowerCase().equals("wifi")) {
            nameExists = true;
        }

        if (nameExists) {
            NetworkUtils.showMessageDialog(this, "Error", "The name for the server is already in use or not allowed.");
            return;
        }

        // Every stored record with the current id is removed before the new one is added; a new
        // server skips this step.
        if (!this.serverId.equals("")) {
            Iterator serverIterator = serverList.servers.iterator();
            while (serverIterator.hasNext()) {
                ServerConfig config = (ServerConfig) serverIterator.next();
                if (config.uniqueId.equals(this.serverId)) {
                    serverIterator.remove();
                }
            }
        }

        // The record is always stored under a freshly generated id, so saving an existing server
        // also changes its uniqueId. Collisions are checked against
        // DataAccess.getInstance().entries.
        String randomId = NetworkUtils.generateRandomId();
        boolean idExists = false;

        if (DataAccess.getInstance().entries.size() > 0) {
            iterator = DataAccess.getInstance().entries.iterator();
            while (iterator.hasNext()) {
                ServerConfig config = (ServerConfig) iterator.next();
                if (config.uniqueId.equals(randomId)) {
                    idExists = true;
                }
            }
        }

        // On a collision a new id is drawn once.
        if (idExists) {
            randomId = NetworkUtils.generateRandomId();
        }

        // The rule list passed in is DataAccess.getInstance().currentEntries itself, and the other
        // values are read from the controls at this moment.
        serverList.servers.add(new ServerConfig(
                randomId,
                this.nameEdit.getText().toString(),
                "pf1",
                this.wifiCheck.isChecked(),
                this.wifiNameEdit.getText().toString(),
                this.loggingCheck.isChecked(),
                this.logErrorsCheck.isChecked(),
                this.vibrateCheck.isChecked(),
                this.bootCheck.isChecked(),
                DataAccess.getInstance().currentEntries,
                this.directStartCheck.isChecked(),
                this.iptablesCheck.isChecked(),
                this.superUserCheck.isChecked()
        ));

        // The save happens before the refresh, so refreshList can pick up the written record; the
        // screen closes afterwards.
        NetworkUtils.saveAllData(this, serverList);
        DataAccess.getInstance().refreshList(this);
        super.onBackPressed();
    }
}
