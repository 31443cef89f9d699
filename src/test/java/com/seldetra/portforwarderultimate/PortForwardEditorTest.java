/*
 * Tests the server editor viewServerPF and the rule editor viewServerPFRules, built with the
 * intent extras the main screen sends. Both share the DataAccess singleton: setUp fills its paths
 * and list view as the main screen would, and currentEntries carries the rules between the two
 * screens. The rule screen is built from the intent the editor actually started. Dialogs are read
 * through ShadowAlertDialog after draining the main looper. Saving goes through the back key: a
 * changed screen asks whether to save, Yes validates and a refusal replaces the question with an
 * error message.
 */
package com.seldetra.portforwarderultimate;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static com.seldetra.portforwarderultimate.MainScreenTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The port-forward editors viewServerPF and viewServerPFRules, driven as the main screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class PortForwardEditorTest {
    /**
     * Preference keys of the one-time notices. setUp marks all as seen so no notice becomes the
     * latest dialog; notice() clears one at a time to test it.
     */
    static final String[] NOTICES = {"mssg_settingscheckrootdsfs", "mssg_settingsarmsertryry", "mssg_settingspfrulesaesfw"};
    Application app;
    DataAccess da;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        da = DataAccess.getInstance();
        // as the main screen does
        da.filesPath = app.getFilesDir() + "/";
        da.iptablesPath = da.filesPath + "iptables";
        // These give da.listView, which addServerWithRuleSavesItAndListsIt reads after saving.
        da.initListView(app);
        da.refreshList(app);
        for (String k : NOTICES) new PreferenceStore(app).putBoolean(k, true);
    }

    /**
     * An empty id opens a new server; arm becomes the _isarmiptablesavailable extra, which decides
     * which notices and options apply.
     */
    viewServerPF pf(String id, boolean arm) {
        Intent i = new Intent(app, viewServerPF.class).putExtra("_server_uniqueid", id).putExtra("_isarmiptablesavailable", arm);
        return Robolectric.buildActivity(viewServerPF.class, i).setup().get();
    }

    /**
     * Fails unless the editor just started the rule screen, then builds that screen from the very
     * same intent.
     */
    viewServerPFRules rules(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(viewServerPFRules.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(viewServerPFRules.class, i).setup().get();
    }

    static void addClick(viewServerPF pf) {
        ((ViewGroup) pf.buttonBar.getChildAt(1)).getChildAt(0).performClick();
    }

    /**
     * Idles first so dialogs shown by posted work exist. If no new dialog appeared, this returns
     * the previous one, which notice() relies on.
     */
    static AlertDialog last() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String msg() {
        return shadowOf(last()).getMessage().toString();
    }

    static void press(int which) {
        last().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Back must ask the question; Yes is pressed. A refusal then shows its own dialog, which msg()
     * reads afterwards.
     */
    static void save(Activity a) {
        a.onBackPressed();
        assertEquals("Do you want to save the settings?", msg());
        press(BUTTON_POSITIVE);
    }

    /** Fills the rule screen (null host: no external host; non-null add: custom mode) and answers Yes. */
    static void rule(viewServerPFRules r, String src, String dst, String host, String add, String remove) {
        // A null host unticks external forwarding, while "" ticks it with an empty host, which the
        // screen refuses. A null add leaves custom mode off and the command fields unchanged.
        r.sourcePortEdit.setText(src);
        r.destPortEdit.setText(dst);
        r.forwardExternalCheck.setChecked(host != null);
        r.forwardHostEdit.setText(host == null ? "" : host);
        r.customCommandCheck.setChecked(add != null);
        if (add != null) {
            r.addCommandEdit.setText(add);
            r.removeCommandEdit.setText(remove);
        }
        save(r);
    }

    /** Opens the rule popup on a row and picks Edit or Delete. */
    void popup(viewServerPF pf, int row, String item) {
        pf.rulesList.performItemClick(pf.rulesList.getAdapter().getView(row, null, pf.rulesList), row, row);
        ((View) find(shadowOf(app).getLatestPopupWindow().getContentView(), item).getParent()).performClick();
    }

    static String row(viewServerPF pf, int i) {
        return ((TextView) pf.rulesList.getAdapter().getView(i, null, pf.rulesList).findViewById(R.id.text2)).getText().toString();
    }

    /**
     * Writes a one-server list and refreshes DataAccess, so an editor opened with that id finds
     * it.
     */
    void store(ServerConfig c) {
        ServerList list = new ServerList();
        list.servers.add(c);
        NetworkUtils.saveAllData(app, list);
        da.refreshList(app);
    }

    static ArrayList<ForwardRule> oneRule() {
        return new ArrayList<ForwardRule>(Arrays.asList(new ForwardRule("R1", "80", "8080", false, "", false, "", "")));
    }

    @Test
    public void addServerWithRuleSavesItAndListsIt() {
        viewServerPF pf = pf("", true);
        addClick(pf);
        viewServerPFRules r = rules(pf);
        rule(r, "80", "8080", null, null, null);
        // The rule screen finishes only when Yes was accepted.
        assertTrue(r.isFinishing());
        pf.nameEdit.setText("Web");
        save(pf);
        assertTrue(pf.isFinishing());
        ServerConfig s = NetworkUtils.loadAllData(app).servers.get(0);
        // The editor sets the type "pf1" itself; the test never fills it.
        assertEquals("Web pf1 80>8080", s.name + " " + s.type + " " + s.rules.get(0).sourcePort + ">" + s.rules.get(0).destPort);
        View main = da.listView.getAdapter().getView(0, null, da.listView);
        // The main list was refreshed by the save, showing the new server with one rule.
        assertEquals("stopped - rules 1", ((TextView) main.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void saveRefusesEmptyNameNoRuleAndTakenOrReservedNames() {
        // This saved server is the only one, so "wEB" is refused as a taken name regardless of
        // case, and the other names as reserved ones.
        store(new ServerConfig("ID1", "Web", "pf1", false, "", true, false, false, false, oneRule(), false, false, true));
        viewServerPF pf = pf("", true);
        // An unchanged editor closes on back without asking, as the next test shows, so a change
        // is made here so save() meets its question.
        pf.vibrateCheck.setChecked(true);
        save(pf);
        // Refusals come in order: name first, then rules, then a taken or reserved name.
        assertEquals("You need to fill in a name for the server.", msg());
        pf.nameEdit.setText("New");
        save(pf);
        assertEquals("You need to add at least one rule.", msg());
        addClick(pf);
        rule(rules(pf), "22", "2222", null, null, null);
        for (String name : new String[]{"wEB", "MAIL", "Ftp", "system", "DyDns", "WiFi"}) {
            pf.nameEdit.setText(name);
            save(pf);
            assertEquals(name, "The name for the server is already in use or not allowed.", msg());
        }
        // Every refusal keeps the editor open and stores nothing new.
        assertFalse(pf.isFinishing());
        assertEquals(1, NetworkUtils.loadAllData(app).servers.size());
    }

    @Test
    public void editLoadsEveryValueNoDropsChangesAndYesSavesThem() {
        store(new ServerConfig("ID1", "Web", "pf1", true, "home", false, true, true, true, oneRule(), true, true, false));
        viewServerPF pf = pf("ID1", true);
        CheckBox[] boxes = {pf.wifiCheck, pf.loggingCheck, pf.logErrorsCheck, pf.vibrateCheck, pf.bootCheck, pf.directStartCheck, pf.iptablesCheck, pf.superUserCheck};
        String state = pf.nameEdit.getText() + " " + pf.wifiNameEdit.getText() + " ";
        // Each box adds 1 or 0, plus "?" if it is not a direct child of settingsLayout. "10111110"
        // therefore shows all eight boxes in place, loaded from the stored flags.
        for (CheckBox b : boxes) state += (b.isChecked() ? 1 : 0) + (b.getParent() == pf.settingsLayout ? "" : "?");
        assertEquals("Web home 10111110", state);
        assertEquals(1, pf.rulesList.getCount());
        // Nothing changed, so back closes without a dialog.
        pf.onBackPressed();
        assertTrue(pf.isFinishing());

        pf = pf("ID1", true);
        popup(pf, 0, "Delete");
        pf.vibrateCheck.setChecked(false);
        pf.onBackPressed();
        // No discards both the rule deletion and the box change; the stored server keeps its rule.
        press(BUTTON_NEGATIVE);
        assertTrue(pf.isFinishing());
        assertEquals(1, NetworkUtils.loadAllData(app).servers.get(0).rules.size());

        pf = pf("ID1", true);
        // The deletion lived only in the closed editor; reopening reloads the saved rule.
        assertEquals(1, pf.rulesList.getCount());
        pf.vibrateCheck.setChecked(false);
        save(pf);
        ServerConfig s = NetworkUtils.loadAllData(app).servers.get(0);
        assertEquals("Web false 1", s.name + " " + s.vibrateOnConnect + " " + s.rules.size());
    }

    @Test
    public void rulesOfThreeKindsEditDeleteAndTheFreeLimit() {
        viewServerPF pf = pf("", true);
        addClick(pf);
        rule(rules(pf), "80", "8080", null, null, null);
        addClick(pf);
        rule(rules(pf), "81", "8081", "nas.lan", null, null);
        addClick(pf);
        // Custom mode accepts empty ports; the row shows only that commands are used.
        rule(rules(pf), "", "", null, "-A INPUT -p tcp --dport %sourceport% -j ACCEPT", "-D INPUT -p tcp --dport %sourceport% -j ACCEPT");
        assertEquals("Port 80 -> 8080|Port 81 -> nas.lan:8081|Using custom commands", row(pf, 0) + "|" + row(pf, 1) + "|" + row(pf, 2));
        ForwardRule custom = (ForwardRule) da.currentEntries.get(2);
        assertTrue(custom.customRule && custom.removeTemplate.startsWith("-D INPUT"));

        popup(pf, 0, "Edit");
        viewServerPFRules r = rules(pf);
        assertEquals("80", r.sourcePortEdit.getText().toString());
        r.destPortEdit.setText("9090");
        // The edited rule goes to the end of the list: the order becomes 81, custom, 80 -> 9090.
        // Deleting row 0 next removes the 81 rule, which leaves the two rows asserted.
        save(r);
        popup(pf, 0, "Delete");
        assertEquals("Using custom commands|Port 80 -> 9090", row(pf, 0) + "|" + row(pf, 1));

        addClick(pf);
        // That is three rules again, so each further add shows the free limit dialog instead of
        // the rule screen.
        rule(rules(pf), "82", "8082", null, null, null);
        for (String button : new String[]{"Get full version", "Close"}) {
            addClick(pf);
            Dialog limit = ShadowDialog.getLatestDialog();
            assertTrue(limit.isShowing() && find(limit.getWindow().getDecorView(), "The free version allows up to three rules for each server. Get the full version from the store to add more rules.") != null);
            // Each button closes the dialog; only "Get full version" starts an activity, the store
            // link checked below.
            find(limit.getWindow().getDecorView(), button).performClick();
            assertFalse(limit.isShowing());
        }
        assertEquals("market://details?id=com.seldetra.portforwarderultimate", shadowOf(pf).getNextStartedActivity().getDataString());
        assertNull(shadowOf(pf).getNextStartedActivity());
        // The refused adds left the count at three.
        assertEquals(3, da.currentEntries.size());
    }

    @Test
    public void ruleRefusalsHelpAndNo() {
        viewServerPF pf = pf("", true);
        addClick(pf);
        rule(rules(pf), "80", "8080", null, null, null);
        addClick(pf);
        viewServerPFRules r = rules(pf);
        // Each refusal keeps the same rule screen open, so it is refilled and saved again.
        rule(r, "", "8080", null, null, null);
        assertEquals("You need to fill in a source and destination port.", msg());
        rule(r, "81", "8081", "", null, null);
        assertEquals("You need to fill in a destination host.", msg());
        rule(r, "81", "8081", null, "", "");
        assertEquals("You need to fill in an add and remove command.", msg());
        // The same ports as the rule already listed are refused as a duplicate.
        rule(r, "80", "8080", null, null, null);
        assertEquals("You need to fill in a unique host name and unique source and dest port.", msg());
        find(r.contentLayout, "Help").performClick();
        assertTrue(msg().matches("(?s).*custom command.*%sourceport%\n%destport%\n%desthost%"));
        // Back then No closes the screen without adding, so the list still holds one rule.
        r.onBackPressed();
        press(BUTTON_NEGATIVE);
        assertTrue(r.isFinishing());
        assertEquals(1, da.currentEntries.size());
    }

    /** A notice shows, Continue keeps it while its box is clear; once ticked, it stays away. */
    void notice(String key, boolean arm, boolean ruleScreen, String text) {
        // Round 0 shows the notice and Continue without a tick keeps the key false. Round 1 shows
        // it again, the box is ticked and the key turns true. Round 2 must show nothing new, so
        // last() still returns the dialog seen before.
        new PreferenceStore(app).putBoolean(key, false);
        for (int round = 0; round < 3; round++) {
            AlertDialog before = last();
            viewServerPF pf = pf("", arm);
            if (ruleScreen) {
                addClick(pf);
                rules(pf);
            }
            if (round == 2) {
                assertSame(before, last());
                return;
            }
            assertTrue(last().isShowing() && msg().startsWith(text));
            if (round == 1)
                find(last().getWindow().getDecorView(), "Don't show this again").performClick();
            press(BUTTON_POSITIVE);
            assertEquals(round == 1, new PreferenceStore(app).getBoolean(key, false));
        }
    }

    @Test
    public void noticesShowUntilTickedAndRootCheckRunsSu() {
        notice("mssg_settingscheckrootdsfs", true, false, "The app will require running as super user");
        // Accepting the root notice runs the su check, whose result dialog replaces the notice.
        assertEquals("Root was requested successful! Exit code: 0 - Returned: \"1.0:standin\".", msg());
        // This notice shows when the ARM iptables is not available, hence arm false.
        notice("mssg_settingsarmsertryry", false, false, "Your device does not support the ARM iptables");
        notice("mssg_settingspfrulesaesfw", true, true, "An example to help you:");
    }

    @Test
    public void clearAllFlushesNatTableAndReportsTheResult() throws Exception {
        // Unlike MainScreenTest there is no default here, so IPTABLES_STATE must be set.
        File state = new File(System.getenv("IPTABLES_STATE"));
        Files.write(state.toPath(), "-t nat -A PREROUTING -p tcp --dport 80 -j REDIRECT --to-port 8080\n-t filter -A INPUT -p tcp --dport 80 -j ACCEPT\n".getBytes());
        viewServerPF pf = pf("", true);
        pf.iptablesCheck.setChecked(true);
        assertTrue(msg().contains("built-in iptables"));
        pf.clearAllButton.performClick();
        // Confirming the clear flushes the nat table only: the filter line survives in STATE.
        press(BUTTON_POSITIVE);
        assertEquals("Done - Exit code: 0 - Returned: \"\"", msg());
        assertEquals("-t filter -A INPUT -p tcp --dport 80 -j ACCEPT\n", new String(Files.readAllBytes(state.toPath())));

        // without su and with the built-in iptables, here a script that fails
        Files.write(new File(da.iptablesPath).toPath(), "echo \"$* refused\"; exit 3\n".getBytes());
        new File(da.iptablesPath).setExecutable(true);
        pf.iptablesCheck.setChecked(false);
        pf.superUserCheck.setChecked(false);
        pf.clearAllButton.performClick();
        press(BUTTON_POSITIVE);
        assertEquals("Error! - Error: \"null\" - Exit code: 3 - Returned: \"-t nat -F refused\"", msg());
        // No script file is left in the files directory after the command runs.
        assertFalse(new File(da.filesPath + "portforwarderultimate.sh").exists());
    }

    @Test
    public void wifiButtonsInfoDialogsAndLoggingGreysOnlyErrors() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // A null BSSID makes the BSSID button report that no WIFI network is connected and clear
        // the name field.
        shadowOf(info).setBSSID(null);
        shadowOf((WifiManager) app.getSystemService("wifi")).setConnectionInfo(info);
        viewServerPF pf = pf("", true);
        // The SSID and BSSID buttons stay disabled until the WIFI option is ticked.
        assertFalse(pf.ssidButton.isEnabled());
        pf.wifiCheck.setChecked(true);
        pf.ssidButton.performClick();
        assertEquals("HomeNet", pf.wifiNameEdit.getText().toString());
        pf.bssidButton.performClick();
        assertTrue(msg().startsWith("It seems you are not connected to a WIFI network"));
        assertEquals("", pf.wifiNameEdit.getText().toString());

        String[] infos = {"In order for the starting of the server", "This option will start the server directly", "This app comes with it's own built-in iptables", "If the rules get executed as super user"};
        CheckBox[] boxes = {pf.bootCheck, pf.directStartCheck, pf.iptablesCheck, pf.superUserCheck};
        // The super user box starts ticked on a new server. It is cleared first so ticking it in
        // the loop shows its info dialog.
        pf.superUserCheck.setChecked(false);
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setChecked(true);
            assertTrue(infos[i], msg().startsWith(infos[i]));
        }

        pf.loggingCheck.setChecked(false);
        // Errors-only depends on logging, but clear-all does not.
        assertFalse(pf.logErrorsCheck.isEnabled());
        assertTrue(pf.clearAllButton.isEnabled());
        pf.loggingCheck.setChecked(true);
        assertTrue(pf.logErrorsCheck.isEnabled());
    }
}
