/*
 * Form for creating or changing one dynamic DNS server. onCreate copies the stored server's values
 * into fields, builds every control from them, then starts the provider fetch while only the
 * loading view shows; onLocationFetchFinished fills the spinner. Back compares each control with
 * those fields and offers to save, and saveDynDns validates, replaces the stored record and closes
 * the screen. A test dialog with its own receiver lists the status broadcasts of a test update.
 */
package com.seldetra.portforwarderultimate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;

/**
 * Edits one dynamic DNS server. The provider list comes from the web (LocationFetchTask) while a
 * loading view shows. Pressing back offers to save when any control differs from the values
 * loaded in onCreate.
 */
public class viewServerDyDNS extends Activity {
    /**
     * contentView starts hidden behind loadingView, and retry hides it again while the loading
     * view shows.
     */
    LinearLayout rootLayout;
    View loadingView;
    View contentView;
    LinearLayout settingsLayout;

    /**
     * Created in onCreate; onBackPressed and saveDynDns read their current values.
     */
    EditText nameEdit;
    Spinner providerSpinner;
    EditText urlEdit;
    EditText hostnameEdit;
    EditText usernameEdit;
    EditText passwordEdit;
    EditText intervalEdit;
    CheckBox sslCheck;
    CheckBox connectivityCheck;
    CheckBox localIpCheck;
    CheckBox alwaysUpdateCheck;
    CheckBox logCheck;
    CheckBox logErrorsCheck;
    CheckBox vibrateCheck;
    CheckBox startOnBootCheck;
    CheckBox startOnOpenCheck;
    CheckBox wifiOnlyCheck;
    EditText wifiNameEdit;
    Button ssidButton;
    Button bssidButton;
    Button helpButton;
    Button testButton;

    ViewFactory viewFactory = new ViewFactory();

    // The provider list that the spinner shows: names and their update URLs ("custom" keeps the
    // URL the user typed). Empty until LocationFetchTask fills them.
    String[] providerNames;
    String[] providerUrls;
    // DnsProviderSelectedListener skips the first selection, the one made when the list is shown.
    int spinnerInitCount;

    // The test dialog, its message view, and the updater it shows.
    Dialog testDialog;
    TextView testLogView;
    DnsUpdateReceiver statusReceiver;
    DynDnsUpdater updater;

    /**
     * Empty for a new server; otherwise the id of the record being edited, used to find it, to
     * skip it in the name check and to remove it on save.
     */
    String serverId;
    /**
     * originalName through updateOnConnectivityChange hold the values the form was filled with;
     * they are not updated while the user edits.
     */
    String originalName;
    boolean strictSsl;
    String wifiName;
    String password;
    String updateUrl;
    /**
     * May be out of range for a newly fetched list, and is then not applied to the spinner.
     */
    int providerPosition;
    String username;
    String hostname;
    int updateIntervalMinutes;
    boolean loggingEnabled;
    boolean logErrorsOnly;
    boolean useLocalIp;
    boolean vibrateOnConnect;
    boolean alwaysUpdate;
    boolean startOnBoot;
    boolean startDirectly;
    boolean wifiAutoStart;
    boolean updateOnConnectivityChange;

    /**
     * These are the values for a new server, which has an empty serverId: logging is on and the
     * interval is 10 minutes, everything else is off or empty. When an existing server is opened,
     * onCreate overwrites them, and they become the baseline that onBackPressed compares against.
     */
    public viewServerDyDNS() {
        // Empty arrays rather than null, so the adapter and the length test in
        // onLocationFetchFinished still work if the fetch leaves them unfilled.
        providerNames = new String[0];
        providerUrls = new String[0];
        spinnerInitCount = 0;
        serverId = "";
        originalName = "";
        strictSsl = false;
        wifiName = "";
        password = "";
        updateUrl = "";
        providerPosition = 0;
        username = "";
        hostname = "";
        updateIntervalMinutes = 10;
        loggingEnabled = true;
        logErrorsOnly = false;
        useLocalIp = false;
        vibrateOnConnect = false;
        alwaysUpdate = false;
        startOnBoot = false;
        startDirectly = false;
        wifiAutoStart = false;
        updateOnConnectivityChange = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // An empty id means a new server. If no stored server has this id, the constructor
        // defaults stay in place.
        serverId = intent.getExtras().getString("_server_uniqueid");
        if (!serverId.equals("")) {
            // The search runs over the in-memory entries, not a fresh load, and does not stop at a
            // match, so with a repeated id the last record wins.
            Iterator iterator = DataAccess.getInstance().entries.iterator();
            while (iterator.hasNext()) {
                ServerConfig serverconfig = (ServerConfig) iterator.next();
                if (serverconfig.uniqueId.equals(serverId)) {
                    originalName = serverconfig.name;
                    strictSsl = serverconfig.strictSsl;
                    wifiName = serverconfig.wifiName;
                    password = serverconfig.password;
                    updateUrl = serverconfig.updateUrl;
                    providerPosition = serverconfig.providerPosition;
                    username = serverconfig.username;
                    hostname = serverconfig.hostname;
                    updateIntervalMinutes = serverconfig.updateIntervalMinutes;
                    loggingEnabled = serverconfig.loggingEnabled;
                    logErrorsOnly = serverconfig.logErrorsOnly;
                    useLocalIp = serverconfig.useLocalIp;
                    vibrateOnConnect = serverconfig.vibrateOnConnect;
                    alwaysUpdate = serverconfig.alwaysUpdate;
                    startOnBoot = serverconfig.startOnBoot;
                    startDirectly = serverconfig.startDirectly;
                    wifiAutoStart = serverconfig.wifiAutoStart;
                    updateOnConnectivityChange = serverconfig.updateOnConnectivityChange;
                }
            }
        }

        this.rootLayout = this.viewFactory.createLinearLayout(this);
        this.rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

        // Shown first; the form stays hidden until the provider list has been handled.
        this.loadingView = this.viewFactory.createLargeTextView(this, "Loading the list of dynamic DNS providers...");
        this.rootLayout.addView(this.loadingView);

        this.settingsLayout = this.viewFactory.createLinearLayout(this);
        ScrollView scrollView = this.viewFactory.createScrollView(this);
        scrollView.addView(this.settingsLayout);
        // The scroll view, not settingsLayout, is what gets hidden and shown, so the whole form
        // switches at once.
        this.contentView = scrollView;
        this.contentView.setVisibility(View.GONE);
        this.rootLayout.addView(this.contentView);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Server name"));
        // Each control starts from the loaded value, which is also what onBackPressed compares
        // with, so an untouched form counts as unchanged.
        this.nameEdit = this.viewFactory.createSingleLineEditText(this, this.originalName);
        this.settingsLayout.addView(this.nameEdit);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Dynamic DNS provider"));
        // Created without an adapter; one is set only when the fetch ends.
        this.providerSpinner = new Spinner(this);
        // Attached before any adapter exists, so the first selection the listener sees is the one
        // the adapter brings.
        this.providerSpinner.setOnItemSelectedListener(new DnsProviderSelectedListener(this));
        this.settingsLayout.addView(this.providerSpinner);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Update URL"));
        this.urlEdit = this.viewFactory.createSingleLineEditText(this, this.updateUrl);
        this.settingsLayout.addView(this.urlEdit);

        LinearLayout urlArrangeLayout = this.viewFactory.createHorizontalLayout(this);
        this.helpButton = this.viewFactory.createButton(this);
        this.helpButton.setText("Help");
        this.helpButton.setOnClickListener(new DynDnsHelpClickListener(this));
        urlArrangeLayout.addView(this.helpButton);

        this.testButton = this.viewFactory.createButton(this);
        this.testButton.setText("Test");
        this.testButton.setOnClickListener(new DynDnsTestClickListener(this));
        urlArrangeLayout.addView(this.testButton);
        this.settingsLayout.addView(urlArrangeLayout);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Hostname"));
        this.hostnameEdit = this.viewFactory.createSingleLineEditText(this, this.hostname);
        this.settingsLayout.addView(this.hostnameEdit);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Username"));
        this.usernameEdit = this.viewFactory.createSingleLineEditText(this, this.username);
        this.settingsLayout.addView(this.usernameEdit);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Password"));
        this.passwordEdit = this.viewFactory.createSingleLineEditText(this, this.password);
        // Masking changes only what is drawn; getText still returns the typed password, which
        // saveDynDns stores in the record.
        this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.settingsLayout.addView(this.passwordEdit);

        this.settingsLayout.addView(this.viewFactory.createLargeTextView(this, "Update interval (minutes)"));
        // onBackPressed compares this field's text with "" + updateIntervalMinutes, so the field
        // must show the number in that same form or an untouched form counts as changed.
        this.intervalEdit = this.viewFactory.createNumberEditText(this, this.updateIntervalMinutes, 1);
        this.settingsLayout.addView(this.intervalEdit);

        this.sslCheck = this.viewFactory.createCheckBox(this,
                "Check the SSL certificate of the server", this.strictSsl);
        this.sslCheck.setOnCheckedChangeListener(new SslCheckToggleListener(this));
        this.settingsLayout.addView(this.sslCheck);

        this.alwaysUpdateCheck = this.viewFactory.createCheckBox(this,
                "Always update, also when the IP did not change", this.alwaysUpdate);
        this.settingsLayout.addView(this.alwaysUpdateCheck);

        this.connectivityCheck = this.viewFactory.createCheckBox(this,
                "Also update when the network connection changes", this.updateOnConnectivityChange);
        this.connectivityCheck.setOnCheckedChangeListener(new DnsUrlToggleListener(this));
        this.settingsLayout.addView(this.connectivityCheck);

        this.localIpCheck = this.viewFactory.createCheckBox(this,
                "Use the local wifi IP instead of the public IP", this.useLocalIp);
        this.settingsLayout.addView(this.localIpCheck);

        // This only sets the state at load time: the local IP box is greyed out while updates on a
        // connection change are off. Later toggles are left to the listener on connectivityCheck.
        if (!this.updateOnConnectivityChange) {
            this.localIpCheck.setEnabled(false);
        }

        this.vibrateCheck = this.viewFactory.createCheckBox(this,
                "Vibrate on update", this.vibrateOnConnect);
        this.settingsLayout.addView(this.vibrateCheck);

        this.logCheck = this.viewFactory.createCheckBox(this,
                "Enable logging", this.loggingEnabled);
        this.settingsLayout.addView(this.logCheck);

        this.logErrorsCheck = this.viewFactory.createCheckBox(this,
                "Only log errors", this.logErrorsOnly);
        this.settingsLayout.addView(this.logErrorsCheck);

        this.startOnBootCheck = this.viewFactory.createCheckBox(this,
                "Start on boot", this.startOnBoot);
        this.startOnBootCheck.setOnCheckedChangeListener(new BootStartInfoListener(this));
        this.settingsLayout.addView(this.startOnBootCheck);

        this.startOnOpenCheck = this.viewFactory.createCheckBox(this,
                "Start directly when app starts clean", this.startDirectly);
        this.startOnOpenCheck.setOnCheckedChangeListener(new StartOnOpenInfoListener(this));
        this.settingsLayout.addView(this.startOnOpenCheck);

        this.wifiOnlyCheck = this.viewFactory.createCheckBox(this,
                "Start server when connected to selected wifi network and stop when disconnected", this.wifiAutoStart);
        this.wifiOnlyCheck.setOnCheckedChangeListener(new DnsFieldsToggleListener(this));
        this.settingsLayout.addView(this.wifiOnlyCheck);

        this.wifiNameEdit = this.viewFactory.createSingleLineEditText(this, this.wifiName);
        this.settingsLayout.addView(this.wifiNameEdit);

        LinearLayout wifiArrangeLayout = this.viewFactory.createHorizontalLayout(this);
        this.ssidButton = this.viewFactory.createButton(this);
        this.ssidButton.setText("Get current SSID");
        this.ssidButton.setOnClickListener(new DnsSsidFillClickListener(this));
        wifiArrangeLayout.addView(this.ssidButton);

        this.bssidButton = this.viewFactory.createButton(this);
        this.bssidButton.setText("Get current BSSID");
        this.bssidButton.setOnClickListener(new DnsBssidFillClickListener(this));
        wifiArrangeLayout.addView(this.bssidButton);

        this.settingsLayout.addView(wifiArrangeLayout);

        // The wifi name field and the SSID/BSSID buttons start disabled unless wifi auto-start was
        // already on. Later toggles are left to the listener on wifiOnlyCheck.
        if (!this.wifiAutoStart) {
            this.wifiNameEdit.setEnabled(false);
            this.ssidButton.setEnabled(false);
            this.bssidButton.setEnabled(false);
        }

        // The view tree is set once; later only the visibility of loadingView and contentView
        // changes.
        setContentView(this.rootLayout);

        // The fetch runs on its own thread because it goes to the network, which Android does not
        // allow on the main thread.
        new Thread(new LocationFetchTask(this)).start();
    }

    /**
     * Called when LocationFetchTask ends, with or without a list, and not always on the UI thread.
     * The spinner shows what the list has; an empty list offers to try again.
     */
    public final void onLocationFetchFinished() {
        // runOnUiThread runs this at once when already on the UI thread and posts it otherwise, as
        // views may only be changed there.
        runOnUiThread(new Runnable() {
            public void run() {
                // The adapter takes providerNames as they are now, so the fetch must have written
                // the array before calling this.
                providerSpinner.setAdapter(new ArrayAdapter<String>(viewServerDyDNS.this,
                        android.R.layout.simple_spinner_item, providerNames));
                // The range check covers a stored -1 and a shorter list: with providerPosition 5
                // and three names nothing is selected, and the spinner stays on its first item.
                if (providerPosition >= 0 && providerPosition < providerNames.length) {
                    providerSpinner.setSelection(providerPosition);
                }
                // Only an empty list brings up the dialog; a list with any names is shown as it
                // is.
                if (providerNames.length == 0) {
                    new AlertDialog.Builder(viewServerDyDNS.this)
                            .setTitle("Error")
                            .setMessage("The list of dynamic DNS providers could not be loaded. You can still fill in your own update URL.")
                            .setPositiveButton("Retry", new RetryDialogClickListener(viewServerDyDNS.this))
                            .setNegativeButton("Close", new EmptyClickListener())
                            .create().show();
                }
            }
        });
        // Posted after the adapter runnable, so it runs once the spinner has been filled;
        // runOnUiThread keeps the order of calls from one thread.
        runOnUiThread(new ShowDnsListRunnable(this));
    }

    /**
     * Shows the loading view again and fetches the provider list anew.
     */
    public final void retry() {
        // The views are switched before the thread starts, so the loading text is up for the whole
        // new fetch.
        this.contentView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        new Thread(new LocationFetchTask(this)).start();
    }

    /**
     * Opens the test dialog and registers statusReceiver for the updaters' status action. Closing
     * the dialog unregisters it and stops the updater.
     */
    public final void prepareTest(Context context) {
        // A new dialog and receiver are made for every test, and the fields then refer to the
        // latest ones.
        this.testDialog = new Dialog(context);
        this.testDialog.setTitle("Test");

        LinearLayout layout = this.viewFactory.createLinearLayout(context);
        layout.setPadding(10, 10, 10, 10);
        ScrollView scrollView = this.viewFactory.createScrollView(context);
        this.testLogView = this.viewFactory.createTextView(context, "");
        scrollView.addView(this.testLogView);
        layout.addView(scrollView);

        Button closeButton = this.viewFactory.createButton(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new DismissReceiverClickListener(this, this.testDialog));
        layout.addView(closeButton);

        this.testDialog.setContentView(layout);
        // An OnDismissListener fires for every way the dialog closes, the Close button and the
        // back key alike.
        this.testDialog.setOnDismissListener(new DnsDialogDismissListener(this, this.testDialog));

        this.statusReceiver = new DnsUpdateReceiver(this);
        // Registered before the dialog is shown, so broadcasts are caught from the start of the
        // test.
        registerReceiver(this.statusReceiver, new IntentFilter(getString(R.string.package_name) + "update"));
        this.testDialog.show();
    }

    /**
     * Adds the message of one status broadcast to the test dialog.
     */
    public final void onUpdateReceived(Intent intent) {
        // A broadcast without data_message adds the line null, as string concatenation turns a
        // null into that text.
        this.testLogView.append(intent.getStringExtra("data_message") + "\n");
    }

    @Override
    public void onBackPressed() {
        // For a new server the baseline is the constructor defaults. The interval is compared as
        // text: typing 010 where 10 was loaded counts as a change.
        if (!this.nameEdit.getText().toString().equals(originalName)
                || !this.wifiNameEdit.getText().toString().equals(wifiName)
                || !this.passwordEdit.getText().toString().equals(password)
                || !this.urlEdit.getText().toString().equals(updateUrl)
                || !this.usernameEdit.getText().toString().equals(username)
                || !this.hostnameEdit.getText().toString().equals(hostname)
                || !this.intervalEdit.getText().toString().equals("" + updateIntervalMinutes)
                || strictSsl != this.sslCheck.isChecked()
                || loggingEnabled != this.logCheck.isChecked()
                || logErrorsOnly != this.logErrorsCheck.isChecked()
                || useLocalIp != this.localIpCheck.isChecked()
                || vibrateOnConnect != this.vibrateCheck.isChecked()
                || alwaysUpdate != this.alwaysUpdateCheck.isChecked()
                || startOnBoot != this.startOnBootCheck.isChecked()
                || startDirectly != this.startOnOpenCheck.isChecked()
                || wifiAutoStart != this.wifiOnlyCheck.isChecked()
                || updateOnConnectivityChange != this.connectivityCheck.isChecked()) {
            // Yes hands over to DnsConfirmDialogListener and No closes without saving; cancelling
            // the prompt keeps the screen open with the edits intact.
            new AlertDialog.Builder(this)
                    .setTitle("Choice")
                    .setMessage("Do you want to save the settings?")
                    .setPositiveButton("Yes", new DnsConfirmDialogListener(this))
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .create().show();
        } else {
            // Nothing changed, so the screen closes normally.
            super.onBackPressed();
        }
    }

    /**
     * Checks run in this order: a non-empty name, a name unused by other servers and not
     * reserved, then an interval. Any failure shows an error and keeps the activity open without
     * saving.
     */
    public final void saveDynDns() {
        // Loaded from storage now; this list, with the old record removed and the new one added,
        // is what gets written back.
        ServerList serverList = NetworkUtils.loadAllData(this);
        // The name is used as typed, without trimming, so " a" and "a" are different names and a
        // name of only spaces passes the empty check.
        String name = this.nameEdit.getText().toString();

        if (name.equals("")) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in a name for the server.");
            return;
        }

        // A clash with another server and a reserved name both set this flag and get the same
        // message.
        boolean nameExists = false;
        // Checked against the in-memory entries, not against serverList.
        Iterator iterator = DataAccess.getInstance().entries.iterator();
        while (iterator.hasNext()) {
            ServerConfig serverconfig = (ServerConfig) iterator.next();
            // The comparison ignores case. The server being edited is skipped by id, so keeping
            // its own name passes.
            if (serverconfig.name.toLowerCase().equals(name.toLowerCase())
                    && !serverconfig.uniqueId.equals(this.serverId)) {
                nameExists = true;
            }
        }

        // Reserved names are compared in lower case too, so "FTP" is refused as well as "ftp".
        if (name.toLowerCase().equals("mail")
                || name.toLowerCase().equals("ftp")
                || name.toLowerCase().equals("system")
                || name.toLowerCase().equals("dydns")
                || name.toLowerCase().equals("wifi")) {
            nameExists = true;
        }

        if (nameExists) {
            NetworkUtils.showMessageDialog(this, "Error", "The name for the server is already in use or not allowed.");
            return;
        }

        // The number filter keeps out anything below one, but the field can be emptied.
        int interval;
        try {
            // Example: an empty field, or 99999999999, which does not fit in an int, both throw
            // NumberFormatException and show the same message.
            interval = Integer.parseInt(this.intervalEdit.getText().toString());
        } catch (NumberFormatException e) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in the update interval in minutes.");
            return;
        }

        // Editing removes the old record from the freshly loaded list. The server is then added
        // again under a new random id.
        if (!this.serverId.equals("")) {
            // Every record with this id is removed, not just the first.
            Iterator serverIterator = serverList.servers.iterator();
            while (serverIterator.hasNext()) {
                ServerConfig config = (ServerConfig) serverIterator.next();
                if (config.uniqueId.equals(this.serverId)) {
                    serverIterator.remove();
                }
            }
        }

        String randomId = NetworkUtils.generateRandomId();
        boolean idExists = false;
        // The id is checked only against the in-memory entries.
        iterator = DataAccess.getInstance().entries.iterator();
        while (iterator.hasNext()) {
            ServerConfig config = (ServerConfig) iterator.next();
            if (config.uniqueId.equals(randomId)) {
                idExists = true;
            }
        }

        // On a collision a new id is drawn once.
        if (idExists) {
            randomId = NetworkUtils.generateRandomId();
        }

        // The argument order follows the dydns1 constructor of ServerConfig, where strictSsl comes
        // before wifiName and the three start flags come last; two swapped booleans here would
        // compile and store the wrong settings.
        ServerConfig serverconfig = new ServerConfig(
                randomId,
                name,
                "dydns1",
                this.sslCheck.isChecked(),
                this.wifiNameEdit.getText().toString(),
                this.passwordEdit.getText().toString(),
                this.urlEdit.getText().toString(),
                this.providerSpinner.getSelectedItemPosition(),
                this.usernameEdit.getText().toString(),
                this.hostnameEdit.getText().toString(),
                interval,
                this.logCheck.isChecked(),
                this.logErrorsCheck.isChecked(),
                this.localIpCheck.isChecked(),
                this.vibrateCheck.isChecked(),
                this.alwaysUpdateCheck.isChecked(),
                this.startOnBootCheck.isChecked(),
                this.startOnOpenCheck.isChecked(),
                this.wifiOnlyCheck.isChecked());
        // The dydns1 constructor has no parameter for this flag, so it is set on the new record
        // before it is stored.
        serverconfig.updateOnConnectivityChange = this.connectivityCheck.isChecked();
        // Appended at the end, so an edited server moves to the end of the saved list.
        serverList.servers.add(serverconfig);

        // Calling super.onBackPressed closes the activity directly and skips the save prompt.
        NetworkUtils.saveAllData(this, serverList);
        DataAccess.getInstance().refreshList(this);
        super.onBackPressed();
    }
}
