/*
 * Runs serviceAll end to end, with servers started and stopped from the main screen's popup.
 * Port-forward runners run iptables commands whose rules land in STATE. The dynamic DNS runner
 * sends HTTP updates to a local StandInServer on a java.util.Timer and on connectivity broadcasts.
 * Results are read from the log, the rows, STATE and DataAccess.service.serverThreads, which holds
 * only running servers, and, for the timer, by reflection into private JDK fields.
 */
package com.seldetra.portforwarderultimate;

import static com.seldetra.portforwarderultimate.MainScreenTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** serviceAll running servers started and stopped from the main screen's popup, down to the shell stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /** Job 2: port forwarders, all three kinds of rule, with su or without, system iptables when forced, and failures. */
    @Test
    public void portForwardServers() throws Exception {
        // Template lines are split at CRLF, and %sourceport%, %desthost% and %destport% are filled
        // in. A line naming no table gets "-t filter", so "-A INPUT -p udp --dport %sourceport% -j
        // ACCEPT" becomes "-t filter -A INPUT -p udp --dport 5353 -j ACCEPT".
        ForwardRule custom = new ForwardRule("c", "5353", "53", false, "nas.lan", true,
                "-A INPUT -p udp --dport %sourceport% -j ACCEPT\r\n-t nat -A PREROUTING -p udp --dport %sourceport% -j DNAT --to %desthost%:%destport%",
                "-D INPUT -p udp --dport %sourceport% -j ACCEPT\r\n-t nat -D PREROUTING -p udp --dport %sourceport% -j DNAT --to %desthost%:%destport%");
        // The second rule forwards to a host: 8081 becomes a DNAT to nas.lan:81 plus its INPUT
        // accept.
        ServerConfig web = pf("Web", redirect("8080", "80"), new ForwardRule("d", "8081", "81", true, "nas.lan", false, "", ""), custom);
        ServerConfig lan = pf("Lan", redirect("9090", "90"));
        // Lan runs without su and always uses the system iptables.
        lan.forceSuperUser = false;
        lan.forceIptables = true;
        ServerConfig bad = pf("Bad", redirect("7070", "70"));
        viewMain m = open(web, lan, bad);

        popup(m, "Web", "Start");
        waitFor(m, "[Web] - IPTables, rules added. Exit code: 0");
        assertEquals(Arrays.asList(nat("8080 -j REDIRECT --to-port 80"), in("8080"), nat("8081 -j DNAT --to nas.lan:81"), in("8081"),
                "-t filter -A INPUT -p udp --dport 5353 -j ACCEPT", "-t nat -A PREROUTING -p udp --dport 5353 -j DNAT --to nas.lan:53"), state());
        assertEquals("Bad stopped - rules 1\nLan stopped - rules 1\nWeb started - rules 3", rows(m));

        // Without the fallback the built-in placeholder runs: only a server forced to the system iptables works.
        DataAccess.getInstance().useSystemIptables = false;
        popup(m, "Lan", "Start");
        waitFor(m, "[Lan] - IPTables, rules added");
        popup(m, "Bad", "Start");
        waitFor(m, "[Bad] - IPTables, adding rules error.");
        // The shell reports either 126 or 127 for a file it cannot run, so both are accepted.
        assertTrue(log(m), log(m).matches("(?s)\\n\\*\\*[-0-9: ]+ \\[Bad\\] - IPTables, adding rules error\\. .*Exit code: 12[67] .*\\*\\*\\n.*"));
        // Restored so Web's stop runs with the system iptables, as its start did.
        DataAccess.getInstance().useSystemIptables = true;
        popup(m, "Web", "Stop");
        waitFor(m, "[Web] - IPTables, rules removed");
        // Web's six lines are gone; only Lan's rules remain.
        assertEquals(Arrays.asList(nat("9090 -j REDIRECT --to-port 90"), in("9090")), state());
        assertEquals("Bad stopped - rules 1\nLan started - rules 1\nWeb stopped - rules 3", rows(m));
        // Only Lan runs now; Bad failed to start and Web stopped.
        assertEquals(1, DataAccess.getInstance().service.serverThreads.size());

        // Rules gone behind the app's back: iptables -D fails, the error is logged, the server shows stopped.
        Files.write(STATE.toPath(), new byte[0]);
        popup(m, "Lan", "Stop");
        waitFor(m, "[Lan] - IPTables, rules removing error. Error: \"null\" - Exit code: 1 - Returned: \"iptables: Bad rule");
        assertEquals("Bad stopped - rules 1\nLan stopped - rules 1\nWeb stopped - rules 3", rows(m));
        assertTrue(DataAccess.getInstance().service.serverThreads.isEmpty());
    }

    /**
     * Reads a private field by reflection, so the timer checks depend on the JDK's private field
     * names.
     */
    static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Job 3: a dynamic DNS server updates one interval after the start and on a connectivity change; stop ends both. */
    @Test
    public void dynamicDnsServer() throws Exception {
        // The update URL below takes its port from web.port(); the user and password match Home's
        // credentials.
        StandInServer web = StandInServer.start(0, "user", "pw");
        try {
            ServerConfig home = new ServerConfig("Home", "Home", "dydns1", false, "", "pw", "http://localhost:" + web.port() + "/nic/update?hostname=%hostname%&myip=%ip%",
                    0, "user", "home.example", 2, true, false, true, false, true, false, false, false);
            home.updateOnConnectivityChange = true;
            viewMain m = open(home);
            long before = new Date().getTime();
            popup(m, "Home", "Start");
            waitFor(m, "[Home] - Started Dynamic DNS updates...");
            assertEquals("Home started", rows(m));

            // The timer's one task: an update two minutes after the start, then every two minutes.
            Timer timer = ((ServerRunner) DataAccess.getInstance().service.serverThreads.get(0)).dnsHandler.updateTimer;
            Object queue = field(Timer.class, timer, "queue");
            assertEquals(1, field(queue.getClass(), queue, "size"));
            // The JDK keeps the timer's queue as a heap starting at index 1, so slot 1 holds the
            // only task.
            TimerTask task = ((TimerTask[]) field(queue.getClass(), queue, "queue"))[1];
            assertTrue(task instanceof UpdateTimerTask);
            // A negative period marks fixed-delay scheduling: 2 minutes, or 120000 ms, after each
            // run.
            assertEquals(-120000L, field(TimerTask.class, task, "period"));
            long next = (Long) field(TimerTask.class, task, "nextExecutionTime");
            // The first run falls 120000 ms after a moment between the test's timestamp and now.
            assertTrue(next >= before + 120000 && next <= new Date().getTime() + 120000);
            assertTrue(web.updates().isEmpty());
            // Running the task directly replaces the two-minute wait.
            task.run();
            waitFor(m, "[Home] - Done - Code: 200 - Message: OK - Data: good 127.0.0.1");

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The second update reports the same address, so the server answers nochg.
            waitFor(m, "Data: nochg 127.0.0.1");
            assertEquals(Arrays.asList("home.example 127.0.0.1", "home.example 127.0.0.1"), web.updates());

            popup(m, "Home", "Stop");
            waitFor(m, "**");
            assertTrue(log(m), log(m).startsWith("\n**") && log(m).contains("[Home] - Dynamic DNS updates stopped...**"));
            assertEquals("Home stopped", rows(m));
            // Stopping cancelled the timer, so scheduling on it throws.
            assertThrows(IllegalStateException.class, () -> timer.schedule(new UpdateTimerTask(null), 1));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Gives any runner a chance to react to the broadcast; there must still be only two
            // updates.
            Thread.sleep(300);
            idle();
            assertEquals(2, web.updates().size());
        } finally {
            // Stops the HTTP server even when an assertion failed.
            web.stop();
        }
    }
}
