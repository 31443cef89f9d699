/*
 * Drives the main screen viewMain under Robolectric, with serviceAll running behind it. open saves
 * a server list through NetworkUtils, empties the rule file STATE, creates serviceAll and
 * registers its binder, then builds the activity and drains the main looper. The static helpers
 * read back what the screen shows (rows, log) and what iptables left behind (state), or act as a
 * user would (popup, add). ServiceTest imports these helpers statically. Runners work on other
 * threads and post to the main looper, which only runs when idle is called, so tests that start
 * servers must poll with waitUntil or waitFor.
 */
package com.seldetra.portforwarderultimate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen viewMain with the service it starts; helpers shared with ServiceTest. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The path comes from the IPTABLES_STATE environment variable, or /tmp/iptables.state without
     * it. Every test in the process shares this one file, so a test empties it before asserting on
     * what it holds.
     */
    static final File STATE = new File(System.getenv().getOrDefault("IPTABLES_STATE", "/tmp/iptables.state"));

    /** Saves the servers, empties the iptables stand-in, has serviceAll created for the screen's bind and opens the screen. */
    static viewMain open(ServerConfig... servers) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerList list = new ServerList();
        list.servers.addAll(Arrays.asList(servers));
        NetworkUtils.saveAllData(app, list);
        // Writing zero bytes truncates the file, so state() starts from an empty list.
        Files.write(STATE.toPath(), new byte[0]);
        serviceAll svc = Robolectric.buildService(serviceAll.class).create().get();
        // The binder returned by this serviceAll instance is handed to the shadow, so the screen
        // talks to this very object, the one DataAccess.service points at in the asserts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceAll.class), svc.onBind(null));
        viewMain m = Robolectric.buildActivity(viewMain.class).setup().get();
        // setup() leaves posted work on the paused main looper; running it here lets rows() see
        // the loaded list.
        idle();
        return m;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ServerConfig pf(String name, ForwardRule... rules) {
        // Uses the name as both id and name, with type "pf1". The rules are copied into a fresh
        // ArrayList so the list can grow or shrink. Tests needing other options set the fields
        // afterwards, such as loggingEnabled, logErrorsOnly, startDirectly, forceSuperUser and
        // forceIptables.
        return new ServerConfig(name, name, "pf1", false, "", true, false, false, false, new ArrayList<ForwardRule>(Arrays.asList(rules)), false, false, true);
    }

    static ForwardRule redirect(String src, String dst) {
        // The id is "r" plus the source port, so for example redirect("8080", "80") gets id
        // "r8080". A started server turns it into nat("8080 -j REDIRECT --to-port 80") followed by
        // in("8080").
        return new ForwardRule("r" + src, src, dst, false, "", false, "", "");
    }

    static String nat(String rest) {
        return "-t nat -A PREROUTING -p tcp --dport " + rest;
    }

    static String in(String port) {
        return "-t filter -A INPUT -p tcp --dport " + port + " -m state --state NEW,ESTABLISHED,RELATED -j ACCEPT";
    }

    /**
     * Rethrows unchecked so callers need no throws clause for it.
     */
    static List<String> state() {
        try {
            return Files.readAllLines(STATE.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Renders each row with a fresh view (convertView null) and joins text1 and text2 with a
     * space, one row per line, for example "Web stopped - rules 2". The expected strings in the
     * tests list servers by name, not in the order they were saved.
     */
    static String rows(viewMain m) {
        StringBuilder s = new StringBuilder();
        ListAdapter a = m.serverList.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, m.serverList);
            s.append(i > 0 ? "\n" : "").append(((TextView) v.findViewById(R.id.text1)).getText()).append(" ").append(((TextView) v.findViewById(R.id.text2)).getText());
        }
        return s.toString();
    }

    static String log(viewMain m) {
        return m.logView.getText().toString();
    }

    /** Lets the runners' threads work until the condition holds. */
    static void waitUntil(viewMain m, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(log(m), done.getAsBoolean());
    }

    static void waitFor(viewMain m, String text) throws Exception {
        // This is a substring test on a growing log, so a text already logged by an earlier step
        // passes at once. Tests therefore wait for text unique to the step they await.
        waitUntil(m, () -> log(m).contains(text));
    }

    /** Opens the popup of the server's row and picks Start, Stop or Edit. */
    static void popup(viewMain m, String server, String item) {
        // The server must be listed: the scan compares item names until one matches and has no end
        // check.
        ListAdapter a = m.serverList.getAdapter();
        int row = 0;
        while (!((ServerConfig) a.getItem(row)).name.equals(server)) row++;
        m.serverList.performItemClick(a.getView(row, null, m.serverList), row, row);
        // The row click opens a PopupWindow. Its entry is matched by its visible text, and the
        // click goes to the text's parent view.
        View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) find(root, item).getParent()).performClick();
        idle();
    }

    /**
     * Searches depth-first in child order for the first TextView whose whole text equals the given
     * one; returns null when none does.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Clicks the first child of the given buttonBar slot and returns the next started activity's
     * intent, or null if none was started. The tests use slot 1 for a port-forward server and slot
     * 3 for a dynamic DNS server.
     */
    static Intent add(viewMain m, int button) {
        ((ViewGroup) m.buttonBar.getChildAt(button)).getChildAt(0).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /** Job 1, and the README's start command: prints what the main screen shows. */
    @Test
    public void showsMainScreen() throws Exception {
        ServerConfig dns = new ServerConfig("Home", "Home", "dydns1", false, "", "", "", 0, "", "home.example", 10, true, false, false, false, false, false, false, false);
        viewMain m = open(pf("Web", redirect("8080", "80"), redirect("8443", "443")), dns);
        Application app = RuntimeEnvironment.getApplication();
        DataAccess da = DataAccess.getInstance();
        // filesPath keeps its trailing slash, so file names are appended to it directly.
        assertEquals(app.getFilesDir() + "/", da.filesPath);
        assertEquals(da.filesPath + "iptables_armv5", da.iptablesPath);
        // the built-in placeholder was extracted and cannot run: the system iptables is used
        assertTrue(new File(da.iptablesPath).isFile());
        assertTrue(da.useSystemIptables);
        // The screen also starts serviceAll with startService, besides binding to it.
        assertEquals(serviceAll.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(da.service.active);
        // The DNS row has no rule count. "Web" shows both of its redirects.
        assertEquals("Home stopped\nWeb stopped - rules 2", rows(m));

        Intent pfIntent = add(m, 1);
        assertEquals(viewServerPF.class.getName(), pfIntent.getComponent().getClassName());
        // An empty id tells the editor to create a new server; editing passes the server's own id,
        // as below.
        assertEquals("", pfIntent.getStringExtra("_server_uniqueid"));
        assertTrue(pfIntent.getBooleanExtra("_isarmiptablesavailable", false));
        Intent dnsIntent = add(m, 3);
        assertEquals(viewServerDyDNS.class.getName(), dnsIntent.getComponent().getClassName());
        assertEquals("", dnsIntent.getStringExtra("_server_uniqueid"));
        popup(m, "Home", "Edit");
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(viewServerDyDNS.class.getName(), edit.getComponent().getClassName());
        assertEquals("Home", edit.getStringExtra("_server_uniqueid"));

        // Printed for reading the run's output; nothing is asserted here.
        System.out.println("Main screen - servers:\n" + rows(m) + "\nLog:" + (log(m).isEmpty() ? "\n(empty)" : log(m)));
    }

    /** Job 4: the log shows the runners' messages as each server's logging options allow, newest first, errors marked. */
    @Test
    public void logFollowsLoggingOptions() throws Exception {
        ServerConfig quiet = pf("Quiet", redirect("9091", "91"));
        quiet.loggingEnabled = false;
        ServerConfig errs = pf("Errs", redirect("9092", "92"));
        errs.logErrorsOnly = true;
        viewMain m = open(pf("All", redirect("9090", "90")), quiet, errs);
        popup(m, "All", "Start");
        // Waiting for All first fixes its entry as the oldest in the log.
        waitFor(m, "[All]");
        popup(m, "Quiet", "Start");
        popup(m, "Errs", "Start");
        waitUntil(m, () -> rows(m).equals("All started - rules 1\nErrs started - rules 1\nQuiet started - rules 1"));
        // A whole-log match: a newline, a 10-character date, an 8-character time, then the entry.
        // Quiet has logging off and Errs logs errors only, so their successful starts add nothing.
        String all = "\\n[-0-9]{10} [0-9:]{8} \\[All\\] - IPTables, rules added\\. Exit code: 0 - Returned: \"\"";
        assertTrue(log(m), log(m).matches(all));

        // Emptying STATE makes Errs's rule removal fail. That error is logged even in errors-only
        // mode, wrapped in ** and placed before the older All entry.
        Files.write(STATE.toPath(), new byte[0]);
        popup(m, "Errs", "Stop");
        waitFor(m, "[Errs]");
        assertTrue(log(m), log(m).matches("(?s)\\n\\*\\*[-0-9]{10} [0-9:]{8} \\[Errs\\] - IPTables, rules removing error\\. .*\\*\\*" + all));
    }

    /** Job 5: only a clean start (the service not running yet) starts the servers marked to start directly. */
    @Test
    public void startsMarkedServersOnCleanStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Listing serviceAll as running makes this first open a restart, so Auto, though marked to
        // start directly, stays stopped.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, serviceAll.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Arrays.asList(running));
        ServerConfig auto = pf("Auto", redirect("7070", "70"));
        auto.startDirectly = true;
        viewMain m = open(auto, pf("Manual", redirect("7071", "71")));
        assertEquals("Auto stopped - rules 1\nManual stopped - rules 1", rows(m));

        // With no running service listed, opening a second screen counts as a clean start.
        shadowOf(am).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        viewMain clean = Robolectric.buildActivity(viewMain.class).setup().get();
        waitFor(clean, "[Auto] - IPTables, rules added");
        assertEquals(1, DataAccess.getInstance().service.serverThreads.size());
        // Only Auto's rules reach STATE; Manual added nothing.
        assertEquals(Arrays.asList(nat("7070 -j REDIRECT --to-port 70"), in("7070")), state());
        assertEquals("Auto started - rules 1\nManual stopped - rules 1", rows(clean));
    }

    static boolean probeRead;

    /** A class the app never saves: reading it marks probeRead. */
    static class Probe implements java.io.Serializable {
        /**
         * Java serialization calls this only while it builds a Probe from a stream, so probeRead
         * being true would show that the loader created one.
         */
        private void readObject(java.io.ObjectInputStream in) throws Exception {
            in.defaultReadObject();
            probeRead = true;
        }
    }

    /** Saved data on the SD card loads the app's own list; a file that holds any other class loads nothing of it. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void savedDataReadsOnlyTheServerList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This preference makes saveAllData and loadAllData use the SD card copy.
        new PreferenceStore(app).putBoolean("savesettingstosd", true);
        ServerList list = new ServerList();
        list.servers.add(pf("Web", redirect("8080", "80")));
        NetworkUtils.saveAllData(app, list);
        ServerConfig loaded = NetworkUtils.loadAllData(app).servers.get(0);
        assertEquals("Web 8080", loaded.name + " " + loaded.rules.get(0).sourcePort);

        ((ArrayList) list.servers).add(new Probe());
        NetworkUtils.saveAllData(app, list);
        // The loader returns an empty list and never builds the Probe, rejecting the stream before
        // it instantiates that class.
        assertEquals(0, NetworkUtils.loadAllData(app).servers.size());
        assertFalse(probeRead);
    }
}
