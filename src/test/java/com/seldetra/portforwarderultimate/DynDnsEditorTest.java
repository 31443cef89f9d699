/*
 * Drives the dynamic DNS editor screen (viewServerDyDNS) under Robolectric against local HTTP
 * servers on loopback port 80, where the editor reaches its vendor. The tests cover loading and
 * retrying the provider list, the test dialog's updater log, saving and reloading every setting,
 * help messages and enabled states, and ignoring vendor replies that point at another port. Each
 * test starts the activity with a server id extra, then polls the main looper until background
 * work shows up in the views. Servers are kept in fields so tearDown frees port 80 even when an
 * assertion fails, since the next test binds that port again.
 */
package com.seldetra.portforwarderultimate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.StandInServer;

/** The dynamic DNS editor, started as the main screen starts it; the vendor API is the stand-in on port 80. */
@RunWith(RobolectricTestRunner.class)
public class DynDnsEditorTest {
    /**
     * Only one of web and errServer holds port 80 at any time; the retry test nulls errServer
     * before starting web.
     */
    StandInServer web;
    /**
     * Raw JDK servers give replies that StandInServer does not, such as a late error or links to
     * another port.
     */
    HttpServer errServer;
    HttpServer outside;

    @Before
    public void setUp() {
        // The spinner's own selection (an event at layout with the item view), not Robolectric's shortcut.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Runs before any activity starts, so the DataAccess singleton has the application before
        // a screen reads or saves servers.
        DataAccess.getInstance().initListView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Each test creates only some servers, so the null checks are needed; stop(0) closes the
        // JDK servers at once so port 80 is free for the next test.
        if (web != null) web.stop();
        if (errServer != null) errServer.stop(0);
        if (outside != null) outside.stop(0);
        // Cleared so the spinner setting does not carry over into other test classes in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
     * callbacks posted from background threads run; the final assert fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * An empty id opens a new server and a saved uniqueId opens that server for editing; setup()
     * runs the activity through create, start and resume.
     */
    static viewServerDyDNS start(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewServerDyDNS.class).putExtra("_server_uniqueid", id);
        return Robolectric.buildActivity(viewServerDyDNS.class, intent).setup().get();
    }

    /**
     * The content view turns visible once the provider load has ended, whether it succeeded or
     * failed, so every test waits here first.
     */
    static viewServerDyDNS open(String id) throws Exception {
        viewServerDyDNS a = start(id);
        waitFor(() -> a.contentView.getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Each new dialog replaces the previous one here, so after a click this returns whatever the
     * click showed.
     */
    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(latest()).getMessage().toString();
    }

    /**
     * Idling after the click lets the button handler and anything it posts run before the next
     * assertion.
     */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With real spinner selection, onItemSelected arrives only after layout, so five short sleeps
     * and idles give the URL field time to update.
     */
    static void select(viewServerDyDNS a, int position) throws Exception {
        a.providerSpinner.setSelection(position);
        for (int i = 0; i < 5; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
    }

    @Test
    public void providerListLoadsOrFailsAndRetryFetchesAgain() throws Exception {
        // The vendor answers an error, only when the test lets it: meanwhile the loading view shows.
        CountDownLatch gate = new CountDownLatch(1);
        // The handler blocks on the latch, which keeps the request open so the loading state can
        // be checked; countDown below releases it.
        errServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        errServer.createContext("/", x -> {
            try { gate.await(); } catch (InterruptedException e) { }
            byte[] b = "err_maintenance!()()()()!".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        errServer.start();
        viewServerDyDNS a = start("");
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
        assertEquals(View.GONE, a.contentView.getVisibility());
        gate.countDown();
        waitFor(() -> a.contentView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.loadingView.getVisibility());
        // The error reply leaves the spinner empty and puts up the retry dialog instead.
        assertEquals(0, a.providerSpinner.getCount());
        AlertDialog retry = latest();
        assertTrue(message(), retry.isShowing() && message().contains("could not be loaded"));

        // No server at all: no answer, so no end marker; the screen opens again.
        errServer.stop(0);
        errServer = null;
        // With nothing listening, the retry fails to connect; the wait needs a new dialog that is
        // distinct from retry, proving the fetch really ran again.
        click(retry, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.contentView.getVisibility() == View.VISIBLE && latest() != retry);

        web = StandInServer.start(80, "alice", "s3cret");
        // The positive button on the newest failure dialog retries once more, now against a
        // working vendor that lists three providers.
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> a.providerSpinner.getCount() == 3 && a.contentView.getVisibility() == View.VISIBLE);
        assertEquals("Example DNS", a.providerSpinner.getItemAtPosition(1));

        // Choosing position 1 fills urlEdit with that provider's template; position 0 afterwards
        // keeps a hand-typed URL.
        select(a, 1);
        assertEquals("http://localhost:80/nic/update?hostname=%hostname%&myip=%ip%", a.urlEdit.getText().toString());
        a.urlEdit.setText("http://own.example/u?h=%hostname%");
        select(a, 0);
        assertEquals("http://own.example/u?h=%hostname%", a.urlEdit.getText().toString());
    }

    @Test
    public void testDialogShowsUpdaterMessages() throws Exception {
        web = StandInServer.start(80, "alice", "s3cret");
        viewServerDyDNS a = open("");
        a.hostnameEdit.setText("home.example");
        a.usernameEdit.setText("alice");
        a.passwordEdit.setText("s3cret");
        // The URL uses every placeholder; the expected log shows each one filled in, with the
        // password masked as **** and the IP lookup giving 127.0.0.1.
        a.urlEdit.setText("http://localhost/nic/update?hostname=%hostname%&myip=%ip%&u=%username%&p=%password%&d=%devicemodel%-%device%");
        // The updater sends every message in one Intent object, which Robolectric hands over late; the stand-in
        // answers an update only when it can lock itself, so the message before the answer arrives first.
        synchronized (web) {
            a.testButton.performClick();
            waitFor(() -> a.testLogView.getText().toString().contains("Updating"));
        }
        // busy turns false only when the run has ended, so the next startUpdate is not refused for
        // overlapping.
        waitFor(() -> a.testLogView.getText().toString().contains("Done") && !a.updater.busy);
        assertTrue(a.testLogView.getText().toString().endsWith("Updating to URL: http://localhost/nic/update?hostname=home.example&myip=127.0.0.1&u=alice&p=****&d="
                + Build.MODEL + "-" + Build.DEVICE + "...\nDone - Code: 200 - Message: OK - Data: good 127.0.0.1\n"));

        // The same IP again is left alone unless "always update" is ticked.
        a.updater.startUpdate();
        waitFor(() -> a.testLogView.getText().toString().contains("Still same IP - not updating"));
        assertEquals(Arrays.asList("home.example 127.0.0.1"), web.updates());

        // Close stops the updater and its receiver.
        DnsUpdateReceiver receiver = a.statusReceiver;
        a.testDialog.findViewById(101).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.testDialog.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver == receiver));

        // With always update ticked, the test button sends a second update although the IP is
        // unchanged; a further run is recorded third and answered nochg.
        a.alwaysUpdateCheck.setChecked(true);
        a.testButton.performClick();
        waitFor(() -> web.updates().size() == 2 && !a.updater.busy);
        a.updater.startUpdate();
        waitFor(() -> a.testLogView.getText().toString().contains("Data: nochg 127.0.0.1"));

        // The local wifi IP when chosen.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.7"));
        shadowOf((WifiManager) a.getSystemService("wifi")).setConnectionInfo(info);
        a.connectivityCheck.setChecked(true);
        a.localIpCheck.setChecked(true);
        a.testButton.performClick();
        waitFor(() -> web.updates().size() == 4);
        assertEquals("home.example 192.0.2.7", web.updates().get(3));
    }

    /**
     * Joins the controls in the same order as record, so one string comparison covers every
     * setting; the ten flags are appended with no separator, as in truefalsetrue.
     */
    static String controls(viewServerDyDNS a) {
        return a.nameEdit.getText() + "|" + a.urlEdit.getText() + "|" + a.providerSpinner.getSelectedItemPosition() + "|" + a.usernameEdit.getText()
                + "|" + a.passwordEdit.getText() + "|" + a.hostnameEdit.getText() + "|" + a.intervalEdit.getText() + "|" + a.wifiNameEdit.getText()
                + "|" + a.sslCheck.isChecked() + a.logCheck.isChecked() + a.logErrorsCheck.isChecked() + a.localIpCheck.isChecked()
                + a.vibrateCheck.isChecked() + a.alwaysUpdateCheck.isChecked() + a.startOnBootCheck.isChecked() + a.startOnOpenCheck.isChecked()
                + a.wifiOnlyCheck.isChecked() + a.connectivityCheck.isChecked();
    }

    /**
     * The fields pair with controls in order: sslCheck with strictSsl, startOnOpenCheck with
     * startDirectly, wifiOnlyCheck with wifiAutoStart, connectivityCheck with
     * updateOnConnectivityChange.
     */
    static String record(ServerConfig s) {
        return s.name + "|" + s.updateUrl + "|" + s.providerPosition + "|" + s.username + "|" + s.password + "|" + s.hostname
                + "|" + s.updateIntervalMinutes + "|" + s.wifiName + "|" + s.strictSsl + s.loggingEnabled + s.logErrorsOnly + s.useLocalIp
                + s.vibrateOnConnect + s.alwaysUpdate + s.startOnBoot + s.startDirectly + s.wifiAutoStart + s.updateOnConnectivityChange;
    }

    /**
     * The tests save only one server, so the first entry of the loaded data is the one under test.
     */
    static ServerConfig saved() {
        return NetworkUtils.loadAllData(RuntimeEnvironment.getApplication()).servers.get(0);
    }

    @Test
    public void saveKeepsEverySettingAndEditLoadsIt() throws Exception {
        web = StandInServer.start(80, "alice", "s3cret");
        viewServerDyDNS a = open("");
        // Backing out of an untouched new server finishes the activity with no save question to
        // answer.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open("");
        select(a, 2);
        a.urlEdit.setText("http://localhost/nic/update?hostname=%hostname%");
        a.usernameEdit.setText("alice");
        a.passwordEdit.setText("s3cret");
        a.hostnameEdit.setText("home.example");
        a.intervalEdit.setText("25");
        a.wifiOnlyCheck.setChecked(true);
        a.wifiNameEdit.setText("HomeNet");
        // toggle flips each box whatever its enabled state; since log ends false and the others
        // true, logging starts ticked on a new server and the rest start unticked.
        for (android.widget.CheckBox c : Arrays.asList(a.sslCheck, a.logCheck, a.logErrorsCheck, a.connectivityCheck, a.localIpCheck,
                a.vibrateCheck, a.alwaysUpdateCheck, a.startOnBootCheck, a.startOnOpenCheck)) c.toggle();
        // Each name is tried through back and Yes: an empty name is refused, Mail is refused as
        // already used, and Home is saved and closes the screen.
        for (String name : new String[] {"", "Mail", "Home"}) {
            a.nameEdit.setText(name);
            a.onBackPressed();
            assertEquals("Do you want to save the settings?", message());
            click(latest(), AlertDialog.BUTTON_POSITIVE);
            if (!name.equals("Home")) assertTrue(message(), message().startsWith(name.equals("") ? "You need to fill in a name" : "The name for the server is already in use"));
        }
        assertTrue(a.isFinishing());
        String values = controls(a);
        assertEquals("Home|http://localhost/nic/update?hostname=%hostname%|2|alice|s3cret|home.example|25|HomeNet|truefalsetruetruetruetruetruetruetruetrue", values);
        assertEquals(values, record(saved()));
        // A saved server of this editor gets the type dydns1.
        assertEquals("dydns1", saved().type);

        // Another server may not take the name in any case.
        a = open("");
        // HOME in capitals is refused, so the name check ignores case.
        a.nameEdit.setText("HOME");
        a.onBackPressed();
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("The name for the server is already in use or not allowed.", message());

        // Editing loads every value; No drops a change, Yes saves it under the same name.
        String id = saved().uniqueId;
        a = open(id);
        assertEquals(values, controls(a));
        a.intervalEdit.setText("30");
        a.onBackPressed();
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(values, record(saved()));
        a = open(id);
        a.intervalEdit.setText("30");
        a.onBackPressed();
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, NetworkUtils.loadAllData(a).servers.size());
        assertEquals(values.replace("|25|", "|30|"), record(saved()));
    }

    @Test
    public void helpInformationWifiFillAndGreyedBoxes() throws Exception {
        // No vendor is started, so the list fails to load, yet open still returns once the content
        // view shows.
        viewServerDyDNS a = open("");
        a.helpButton.performClick();
        assertTrue(message().contains("%hostname%\n%username%\n%password%\n%name%\n%ip%\n%devicemodel%\n%device%"));
        // Each click on the box shows a message for its new state, so two clicks give the checking
        // text and then the unsecure one.
        a.sslCheck.performClick();
        assertTrue(message().contains("check the SSL certificate"));
        a.sslCheck.performClick();
        assertTrue(message().contains("unsecure"));
        a.startOnBootCheck.performClick();
        assertTrue(message().contains("when your device has been booted"));
        a.startOnOpenCheck.performClick();
        assertTrue(message().contains("when you open the app"));

        // The wifi name and its buttons stay disabled until wifiOnlyCheck is ticked.
        assertFalse(a.wifiNameEdit.isEnabled() || a.ssidButton.isEnabled() || a.bssidButton.isEnabled());
        a.wifiOnlyCheck.performClick();
        assertTrue(a.wifiNameEdit.isEnabled() && a.ssidButton.isEnabled() && a.bssidButton.isEnabled());
        assertFalse(a.localIpCheck.isEnabled());
        a.connectivityCheck.performClick();
        assertTrue(a.localIpCheck.isEnabled());

        // With SSID HomeNet and no BSSID, the SSID button copies the name, while the BSSID button
        // empties the field and reports no WIFI connection.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID(null);
        shadowOf((WifiManager) a.getSystemService("wifi")).setConnectionInfo(info);
        a.ssidButton.performClick();
        assertTrue(a.wifiNameEdit.getText().toString().contains("HomeNet"));
        a.bssidButton.performClick();
        assertEquals("", a.wifiNameEdit.getText().toString());
        assertTrue(message().contains("not connected to a WIFI network"));
    }

    @Test
    public void vendorRepliesAreFollowedOnlyOnTheVendorsHost() throws Exception {
        // The vendor's first reply names another host for the provider list and the IP lookup.
        AtomicInteger calls = new AtomicInteger();
        // Port 0 takes any free port; calls counts every request that reaches this server.
        outside = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        outside.createContext("/", x -> {
            calls.incrementAndGet();
            byte[] b = "203.0.113.9@####@Other*()()()*http://localhost/nic/update?myip=%ip%!()()()()!".getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        outside.start();
        String other = "http://localhost:" + outside.getAddress().getPort();
        // The vendor on port 80 points the provider list and IP lookup at the other server, which
        // differs only by port.
        errServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        errServer.createContext("/", x -> {
            byte[] b = (other + "/ip@####@" + other + "/providers!()()()()!").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        errServer.start();
        viewServerDyDNS a = open("");
        assertEquals(0, a.providerSpinner.getCount());
        assertTrue(message().contains("could not be loaded"));

        a.urlEdit.setText(other + "/nic/update?myip=%ip%");
        a.testButton.performClick();
        waitFor(() -> a.testLogView.getText().toString().contains("Still same IP - not updating"));
        // calls stays 0: the editor sent nothing to the other port, neither the list, the IP
        // lookup nor the update, which was skipped as same IP.
        assertEquals(0, calls.get());
    }
}
