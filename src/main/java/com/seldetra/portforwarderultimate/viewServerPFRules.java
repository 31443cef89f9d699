/*
 * Edits one forward rule of the server being edited. A rule is either a source and destination
 * port pair, optionally forwarded to an internal host, or a pair of custom add and remove command
 * texts. onCreate loads the rule whose name equals the _rules_uniqueid extra from
 * DataAccess.getInstance().currentEntries into the saved fields, which seed the controls and form
 * the baseline for onBackPressed. saveRule validates the input, replaces the rule in
 * currentEntries in memory only, refreshes the shared rules list and closes; nothing is written to
 * storage here.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Iterator;

public class viewServerPFRules extends Activity {
    PreferenceStore prefs;
    LinearLayout rootLayout;
    ViewFactory viewFactory;
    DialogFactory dialogFactory;
    String serverId;
    /**
     * An empty id means a new rule; otherwise it is matched against ForwardRule.name.
     */
    String ruleId;
    AlertDialog dialog;
    String savedSourcePort;
    String savedDestPort;
    boolean savedForwardExternal;
    String savedHost;
    boolean savedCustomCommand;
    String savedAddCommand;
    String savedRemoveCommand;
    LinearLayout contentLayout;
    EditText sourcePortEdit;
    EditText destPortEdit;
    CheckBox forwardExternalCheck;
    EditText forwardHostEdit;
    CheckBox customCommandCheck;
    EditText addCommandEdit;
    EditText removeCommandEdit;

    public viewServerPFRules() {
        viewFactory = new ViewFactory();
        dialogFactory = new DialogFactory();
        serverId = "";
        ruleId = "";
        dialog = null;
        savedSourcePort = "";
        savedDestPort = "";
        savedForwardExternal = false;
        savedHost = "";
        savedCustomCommand = false;
        // These default command templates are shown for a new rule. Each command sits on its own
        // line, using the source port 21 and destination port 2121 that the on-screen hint
        // describes.
        savedAddCommand = "-A PREROUTING -t nat -p tcp --dport 21 -j REDIRECT --to-port 2121\n-A INPUT -p tcp --dport 21 -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT";
        savedRemoveCommand = "-D PREROUTING -t nat -p tcp --dport 21 -j REDIRECT --to-port 2121\n-D INPUT -p tcp --dport 21 -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = new PreferenceStore(this);

        Intent intent = getIntent();
        // Both extras must be present and non-null, because equals is called on ruleId.
        serverId = intent.getExtras().getString("_server_uniqueid");
        ruleId = intent.getExtras().getString("_rules_uniqueid");

        if (!ruleId.equals("")) {
            Iterator iterator = DataAccess.getInstance().currentEntries.iterator();
            while (iterator.hasNext()) {
                ForwardRule forwardRule = (ForwardRule) iterator.next();
                // The loop does not stop at the first match, so when names repeat, the last
                // matching rule's values are loaded.
                if (forwardRule.name.equals(ruleId)) {
                    savedSourcePort = forwardRule.sourcePort;
                    savedDestPort = forwardRule.destPort;
                    savedForwardExternal = forwardRule.useDnat;
                    savedHost = forwardRule.destHost;
                    savedCustomCommand = forwardRule.customRule;
                    savedAddCommand = forwardRule.addTemplate;
                    savedRemoveCommand = forwardRule.removeTemplate;
                }
            }
        }

        contentLayout = viewFactory.createLinearLayout(this);
        rootLayout = viewFactory.createLinearLayout(this);
        rootLayout.setBackgroundResource(R.drawable.bg_repeat_3_xml);

        ScrollView scrollView = viewFactory.createScrollView(this);
        scrollView.addView(contentLayout);
        rootLayout.addView(scrollView);

        AdView adView = null;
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
            // Unlike the server screen, the ad is placed at the top of the scrolling content.
            contentLayout.addView(adContainer);
        }

        contentLayout.addView(viewFactory.createLargeTextView(this, "Source port"));
        sourcePortEdit = viewFactory.createSingleLineEditText(this, savedSourcePort);
        contentLayout.addView(sourcePortEdit);

        contentLayout.addView(viewFactory.createLargeTextView(this, "Destination port"));
        destPortEdit = viewFactory.createSingleLineEditText(this, savedDestPort);
        contentLayout.addView(destPortEdit);

        forwardExternalCheck = viewFactory.createCheckBox(this, "Forward to external host", savedForwardExternal);
        forwardExternalCheck.setOnCheckedChangeListener(new RulesFieldToggleListener(this));
        contentLayout.addView(forwardExternalCheck);

        TextView forwardHostLabel = viewFactory.createLargeTextView(this, "Forward to host/IP");
        contentLayout.addView(forwardHostLabel);

        contentLayout.addView(viewFactory.createTextView(this, "The host/IP needs to be on the internal network."));
        forwardHostEdit = viewFactory.createSingleLineEditText(this, savedHost);
        contentLayout.addView(forwardHostEdit);

        customCommandCheck = viewFactory.createCheckBox(this, "Use custom command", savedCustomCommand);
        customCommandCheck.setOnCheckedChangeListener(new RulesModeToggleListener(this));
        contentLayout.addView(customCommandCheck);

        contentLayout.addView(viewFactory.createTextView(this, "Every command needs to be added on a new line. In the example below the source port 21 and destination port 2121 is being used."));

        contentLayout.addView(viewFactory.createLargeTextView(this, "Custom command to add"));
        addCommandEdit = viewFactory.createMultiLineEditText(this, savedAddCommand);
        contentLayout.addView(addCommandEdit);

        contentLayout.addView(viewFactory.createLargeTextView(this, "Custom command to remove"));
        removeCommandEdit = viewFactory.createMultiLineEditText(this, savedRemoveCommand);
        contentLayout.addView(removeCommandEdit);

        LinearLayout buttonLayout = viewFactory.createHorizontalLayout(this);
        Button helpButton = viewFactory.createButton(this);
        helpButton.setText("Help");
        helpButton.setOnClickListener(new HelpClickListener(this));
        buttonLayout.addView(helpButton);
        buttonLayout.addView(viewFactory.createHiddenButton(this));
        contentLayout.addView(buttonLayout);

        setContentView(rootLayout);

        // The host label and field start disabled unless the loaded rule forwards to an external
        // host.
        if (!savedForwardExternal) {
            forwardHostLabel.setEnabled(false);
            forwardHostEdit.setEnabled(false);
        }

        // In custom-command mode only the two command fields are editable. The port fields, the
        // external checkbox and the host controls are disabled even when the rule also has
        // external forwarding set.
        if (!savedCustomCommand) {
            addCommandEdit.setEnabled(false);
            removeCommandEdit.setEnabled(false);
        } else {
            addCommandEdit.setEnabled(true);
            removeCommandEdit.setEnabled(true);
            sourcePortEdit.setEnabled(false);
            destPortEdit.setEnabled(false);
            forwardExternalCheck.setEnabled(false);
            forwardHostEdit.setEnabled(false);
            forwardHostLabel.setEnabled(false);
        }

        // The request is loaded into the ad view made above, under the same enabled check.
        if (DataAccess.getInstance().enabled) {
            AdRequest adRequest = new AdRequest();
            if (DataAccess.getInstance().loading) {
                adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
                adRequest.addTestDevice("E8C20955AE87EC71ED734858E0F13A0A");
            }
            adView.loadAd(adRequest);
        }

        // The example dialog appears while the preference key is false; its Continue listener
        // receives this activity.
        if (!prefs.getBoolean("mssg_settingspfrulesaesfw", false)) {
            AlertDialog.Builder dialog = dialogFactory.createMessageDialog(this, "Information", "An example to help you:\nWhen you have a server running on your device on port 8080 and want to access it from the outside using port 80 you can set the source port to 80 and the destination port to 8080. That will forward all incoming traffic on port 80 to port 8080.\n\nMake sure the source port is not already in use since it otherwise might conflict.");
            dialog.setPositiveButton("Continue", new RulesSaveSettingListener(this));
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Current values are trimmed, but the loaded values are not, so a stored value with
        // surrounding whitespace counts as changed.
        String currentSourcePort = sourcePortEdit.getText().toString().trim();
        String currentDestPort = destPortEdit.getText().toString().trim();
        String currentHost = forwardHostEdit.getText().toString().trim();
        String currentAddCmd = addCommandEdit.getText().toString().trim();
        String currentRemoveCmd = removeCommandEdit.getText().toString().trim();

        if (!currentSourcePort.equals(savedSourcePort)
                || !currentDestPort.equals(savedDestPort)
                || !currentHost.equals(savedHost)
                || !currentAddCmd.equals(savedAddCommand)
                || !currentRemoveCmd.equals(savedRemoveCommand)
                || savedForwardExternal != forwardExternalCheck.isChecked()
                || savedCustomCommand != customCommandCheck.isChecked()
                || ruleId.equals("")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Choice");
            alertDialog.setMessage("Do you want to save the settings?");
            alertDialog.setPositiveButton("Yes", new SaveRuleOnYesListener(this));
            alertDialog.setNegativeButton("No", new DiscardRuleOnNoListener(this));
            alertDialog.setCancelable(true);
            alertDialog.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Validates according to the mode, rejects a duplicate port pair, and then swaps the edited
     * rule for a new entry in currentEntries. Each failure shows an error dialog and returns with
     * the screen still open.
     */
    public final void saveRule() {
        String currentSourcePort = sourcePortEdit.getText().toString().trim();
        String currentDestPort = destPortEdit.getText().toString().trim();
        String currentHost = forwardHostEdit.getText().toString().trim();
        String currentAddCmd = addCommandEdit.getText().toString().trim();
        String currentRemoveCmd = removeCommandEdit.getText().toString().trim();

        // Ports are required only in port mode, and custom mode ignores them.
        if (!customCommandCheck.isChecked() && (currentSourcePort.equals("") || currentDestPort.equals(""))) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in a source and destination port.");
            return;
        }

        // A host is required only in port mode with external forwarding checked.
        if (!customCommandCheck.isChecked() && forwardExternalCheck.isChecked() && currentHost.equals("")) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in a destination host.");
            return;
        }

        if (customCommandCheck.isChecked() && (currentAddCmd.equals("") || currentRemoveCmd.equals(""))) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in an add and remove command.");
            return;
        }

        // In port mode a rule with the same source and destination ports is rejected unless it is
        // the rule being edited. If 80 to 8080 exists, adding 80 to 8080 fails, while 80 to 8081
        // passes. Custom-command rules are never checked.
        boolean portRuleExists = false;
        if (DataAccess.getInstance().currentEntries.size() > 0) {
            Iterator iterator = DataAccess.getInstance().currentEntries.iterator();
            while (iterator.hasNext()) {
                ForwardRule forwardRule = (ForwardRule) iterator.next();
                if (!customCommandCheck.isChecked()
                        && forwardRule.sourcePort.equals(currentSourcePort)
                        && forwardRule.destPort.equals(currentDestPort)
                        && !forwardRule.name.equals(ruleId)) {
                    portRuleExists = true;
                }
            }
        }

        if (portRuleExists) {
            NetworkUtils.showMessageDialog(this, "Error", "You need to fill in a unique host name and unique source and dest port.");
            return;
        }

        // The edited rule is removed and a new one is appended, so an edited rule moves to the end
        // of the list and gets a new name.
        if (!ruleId.equals("")) {
            Iterator iterator = DataAccess.getInstance().currentEntries.iterator();
            while (iterator.hasNext()) {
                ForwardRule forwardRule = (ForwardRule) iterator.next();
                if (forwardRule.name.equals(ruleId)) {
                    iterator.remove();
                }
            }
        }

        String randomId = NetworkUtils.generateRandomId();
        boolean idExists = false;

        if (DataAccess.getInstance().currentEntries.size() > 0) {
            Iterator iterator = DataAccess.getInstance().currentEntries.iterator();
            while (iterator.hasNext()) {
                ForwardRule forwardRule = (ForwardRule) iterator.next();
                if (forwardRule.name.equals(randomId)) {
                    idExists = true;
                }
            }
        }

        // On a collision a new id is drawn once.
        if (idExists) {
            randomId = NetworkUtils.generateRandomId();
        }

        // Every field is stored whatever the mode, so a host typed in while external forwarding is
        // unchecked is kept with the rule.
        DataAccess.getInstance().currentEntries.add(new ForwardRule(
                randomId,
                currentSourcePort,
                currentDestPort,
                forwardExternalCheck.isChecked(),
                currentHost,
                customCommandCheck.isChecked(),
                currentAddCmd,
                currentRemoveCmd
        ));

        // The rules list view is refreshed from currentEntries before the screen closes.
        DataAccess.getInstance().refreshSecondList(this);
        super.onBackPressed();
    }
}
