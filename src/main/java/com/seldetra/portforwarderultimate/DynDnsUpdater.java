/*
 * Keeps one dynamic DNS entry current. startUpdate launches a thread that finds the IP, either the
 * local Wi-Fi address or a public lookup. That task calls checkIpChange, which may call
 * performUpdate to send a GET to the configured update URL. Progress and errors go out as
 * broadcasts tagged with the server's id, name and type. The busy flag ties the steps together:
 * startUpdate sets it, and every path through checkIpChange clears it. A registered connectivity
 * receiver triggers further updates until stop removes it.
 */
package com.seldetra.portforwarderultimate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Timer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class DynDnsUpdater
{

	Context context;
    ServerConfig config;
    String logTag = "BroadcastService";
    /**
     * Replaced in the constructor with the package_name string plus update; broadcastIntent is
     * built only after that.
     */
    String broadcastAction = "com.seldetra.serverthreadupdate";
    /**
     * One Intent is reused for every message; each send overwrites all extras before broadcasting.
     */
    Intent broadcastIntent;
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    Timer updateTimer;
    Thread updateThread;
    /**
     * Cleared by stop; ConnectivityReceiver acts only while it is true.
     */
    boolean running = false;
    /**
     * Set when a run starts and cleared when checkIpChange or performUpdate finishes, including
     * after errors.
     */
    boolean busy = false;
    long lastUpdateTime = 0L;
    /**
     * currentIp is emptied at each start and filled by the IP task. lastIp takes its value only
     * after a request completes without an exception, so after a failed request the next run
     * updates again even if the IP is unchanged.
     */
    String currentIp = "";
    String lastIp = "";


    public DynDnsUpdater(Context context, ServerConfig config)
    {
        this.context = context;
        this.config = config;
        broadcastAction = context.getResources().getString(R.string.package_name) + "update";
        broadcastIntent = new Intent(broadcastAction);
        // If registering throws, the error is swallowed and connectivity changes then trigger
        // nothing.
        if(config.updateOnConnectivityChange)
            try
            {
                context.registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
            catch(Exception exception) { }
    }

    private void performUpdate()
    {
        try
        {
            String updateUrl = config.updateUrl.replace("%hostname%", Uri.encode(config.hostname)).replace("%username%", Uri.encode(config.username)).replace("%password%", Uri.encode(config.password)).replace("%name%", Uri.encode(config.name)).replace("%ip%", Uri.encode(currentIp)).replace("%devicemodel%", Uri.encode(Build.MODEL)).replace("%device%", Uri.encode(Build.DEVICE));
            // keep the password out of the broadcast log message
            String logUrl = config.password.equals("") ? updateUrl : updateUrl.replace(Uri.encode(config.password), "****");
            sendUpdateBroadcast("Updating to URL: " + logUrl + "...", "");
            HttpURLConnection connection = null;
            URL url = new URL(updateUrl);
            // For an http URL the cast to HttpsURLConnection throws and is swallowed, which leaves
            // connection null so the plain branch below opens it.
            if(!config.strictSsl)
                try
                {
                	HttpsURLConnection httpsurlconnection = (HttpsURLConnection)url.openConnection();
                    SSLContext sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(null, new TrustManager[] {
                        new SystemTrustManager(this)
                }, null);
                    httpsurlconnection.setSSLSocketFactory(sslcontext.getSocketFactory());
                    httpsurlconnection.setHostnameVerifier(new SystemHostnameVerifier(this));
                    connection = httpsurlconnection;
                }
                catch(Exception exception) { }
            // plain connection when strict SSL is set or the URL is not HTTPS
            if(connection == null)
                connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-length", "0");
            connection.setRequestProperty("User-Agent", "DDNSClient");
            // A Basic header of username:password in Base64 without line breaks is sent when
            // either value is non-empty.
            if(!config.username.equals("") || !config.password.equals(""))
                connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((config.username + ":" + config.password).getBytes(), Base64.NO_WRAP));
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Timeouts are in milliseconds: 5 s to connect and 8 s to read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.connect();
            String response = "error reading...";
            BufferedReader bufferedreader = null;
            // If the body cannot be read, for example when getInputStream throws on an error
            // status, response keeps its placeholder text and the code and message are still
            // reported.
            try
            {
            	InputStream inputstream = connection.getInputStream();
                bufferedreader = new BufferedReader(new InputStreamReader(inputstream), 4096);
                StringBuilder stringbuilder = new StringBuilder();
                String line = "";
                do
                {
                	line = bufferedreader.readLine();
                    if(line == null)
                        break;
                    stringbuilder.append(line);
                } while(true);
                bufferedreader.close();
                response = stringbuilder.toString();
            }
            catch(Exception exception1)
            {
                try { bufferedreader.close(); } catch(Exception exception3) { }
            }
            String responseCode = String.valueOf(connection.getResponseCode());
            String responseMessage = connection.getResponseMessage();
            connection.disconnect();
            // Before logging, the message is cut to 30 characters and the body to 80, so a
            // 100-character body shows its first 80 followed by a marker.
            if(responseMessage.length() > 30)
                responseMessage = responseMessage.substring(0, 30) + " (message truncated)...";
            if(response.length() > 80)
                response = response.substring(0, 80) + " (data truncated)...";
            sendUpdateBroadcast("Done - Code: " + responseCode + " - Message: " + responseMessage + " - Data: " + response, "");
            // Recorded after any completed request, whatever the HTTP status.
            lastIp = currentIp;
        }
        catch(Exception exception2)
        {
            sendErrorBroadcast("Error updating: " + exception2.getMessage(), "");
        }
        // Reached after success and after any caught exception, so busy is always released here.
        busy = false;
    }

    /**
     * Sent whenever logging is on, even in errors-only mode, unlike sendUpdateBroadcast; each send
     * then blocks the caller for 100 ms.
     */
    public final void sendErrorBroadcast(String message, String connection_ip)
    {
        if(config.loggingEnabled)
        {
            broadcastIntent.putExtra("time", (new Date()).getTime());
            broadcastIntent.putExtra("from", "ClassThreadDyDNS");
            broadcastIntent.putExtra("server_uniqueid", config.uniqueId);
            broadcastIntent.putExtra("server_name", config.name);
            broadcastIntent.putExtra("server_type", config.type);
            broadcastIntent.putExtra("connection_ip", connection_ip);
            broadcastIntent.putExtra("data_type", "error");
            broadcastIntent.putExtra("data_message", message);
            context.sendBroadcast(broadcastIntent);
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception) { }
        }
    }

    /**
     * Any failure while cancelling the timer or unregistering is ignored, so the method always
     * returns true.
     */
    public final boolean stop()
    {
        running = false;
        try
        {
            updateTimer.cancel();
        }
        catch(Exception exception) { }
        if(config.updateOnConnectivityChange)
            try
            {
                context.unregisterReceiver(connectivityReceiver);
            }
            catch(Exception exception1) { }
        sendErrorBroadcast("Dynamic DNS updates stopped...", "");
        return true;
    }

    public final void startUpdate()
    {
        // A new run is refused only while one is busy and started no more than 60000 ms ago. If
        // busy started 30 s ago the call is refused; after 90 s a new run replaces the stuck one.
        if(busy && (new Date()).getTime() - lastUpdateTime <= 60000L)
        {
            sendErrorBroadcast("New update not started, still busy...", "");
        } else
        {
            busy = true;
            lastUpdateTime = (new Date()).getTime();
            sendUpdateBroadcast("Starting update...", "");
            // Both branches clear currentIp first, so a failed lookup leaves it empty for
            // checkIpChange.
            if(config.useLocalIp)
            {
                currentIp = "";
                updateThread = new Thread(new LocalIpTask(this));
                updateThread.start();
            } else
            {
                currentIp = "";
                updateThread = new Thread(new PublicIpTask(this));
                updateThread.start();
            }
        }
    }

    /**
     * Sent only when logging is on and not limited to errors.
     */
    public final void sendUpdateBroadcast(String message, String connection_ip)
    {
        if(config.loggingEnabled && !config.logErrorsOnly)
        {
            broadcastIntent.putExtra("time", (new Date()).getTime());
            broadcastIntent.putExtra("from", "ClassThreadDyDNS");
            broadcastIntent.putExtra("server_uniqueid", config.uniqueId);
            broadcastIntent.putExtra("server_name", config.name);
            broadcastIntent.putExtra("server_type", config.type);
            broadcastIntent.putExtra("connection_ip", connection_ip);
            broadcastIntent.putExtra("data_type", "update");
            broadcastIntent.putExtra("data_message", message);
            context.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Runs on the IP task's thread. An update is sent when alwaysUpdate is set or the IP differs
     * from the last one pushed; otherwise this method releases busy itself. An empty currentIp
     * after a failed lookup still differs from a non-empty lastIp.
     */
    public final void checkIpChange()
    {
        if(config.alwaysUpdate)
        {
            performUpdate();
        } else
        {
            if(!currentIp.equals(lastIp))
            {
                performUpdate();
                return;
            }
            sendUpdateBroadcast("Still same IP - not updating", "");
            busy = false;
        }
    }

}
