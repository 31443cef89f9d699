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
    String broadcastAction = "com.seldetra.serverthreadupdate";
    Intent broadcastIntent;
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    Timer updateTimer;
    Thread updateThread;
    boolean running = false;
    boolean busy = false;
    long lastUpdateTime = 0L;
    String currentIp = "";
    String lastIp = "";


    public DynDnsUpdater(Context context, ServerConfig servernr)
    {
        this.context = context;
        config = servernr;
        broadcastAction = (new StringBuilder(String.valueOf(context.getResources().getString(com.seldetra.portforwarderultimate.R.string.package_name)))).append("update").toString();
        broadcastIntent = new Intent(broadcastAction);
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
            String s = "";
            s = config.updateUrl.replace("%hostname%", Uri.encode(config.hostname)).replace("%username%", Uri.encode(config.username)).replace("%password%", Uri.encode(config.password)).replace("%name%", Uri.encode(config.name)).replace("%ip%", Uri.encode(currentIp)).replace("%devicemodel%", Uri.encode(Build.MODEL)).replace("%device%", Uri.encode(Build.DEVICE));
            // keep the password out of the broadcast log message
            String logUrl = config.password.equals("") ? s : s.replace(Uri.encode(config.password), "****");
            sendUpdateBroadcast((new StringBuilder("Updating to URL: ")).append(logUrl).append("...").toString(), "");
            Object obj = null;
            URL url = new URL(s);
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
                    obj = httpsurlconnection;
                }
                catch(Exception exception) { }
            // plain connection when strict SSL is set or the URL is not HTTPS
            if(obj == null)
                obj = (HttpURLConnection)url.openConnection();
            ((HttpURLConnection) (obj)).setRequestMethod("GET");
            ((HttpURLConnection) (obj)).setRequestProperty("Content-length", "0");
            ((HttpURLConnection) (obj)).setRequestProperty("User-Agent", "DDNSClient");
            if(!config.username.equals("") || !config.password.equals(""))
                ((HttpURLConnection) (obj)).setRequestProperty("Authorization", (new StringBuilder("Basic ")).append(Base64.encodeToString((new StringBuilder(String.valueOf(config.username))).append(":").append(config.password).toString().getBytes(), Base64.NO_WRAP)).toString());
            ((HttpURLConnection) (obj)).setUseCaches(false);
            ((HttpURLConnection) (obj)).setAllowUserInteraction(false);
            ((HttpURLConnection) (obj)).setConnectTimeout(5000);
            ((HttpURLConnection) (obj)).setReadTimeout(8000);
            ((HttpURLConnection) (obj)).connect();
            String s1 = "error reading...";
            BufferedReader bufferedreader = null;
            try
            {
            	InputStream inputstream = ((HttpURLConnection) (obj)).getInputStream();
                bufferedreader = new BufferedReader(new InputStreamReader(inputstream), 4096);
                StringBuilder stringbuilder = new StringBuilder();
                String s3 = "";
                do
                {
                	s3 = bufferedreader.readLine();
                    if(s3 == null)
                        break;
                    stringbuilder.append(s3);
                } while(true);
                bufferedreader.close();
                s1 = stringbuilder.toString();
            }
            catch(Exception exception1)
            {
                try { bufferedreader.close(); } catch(Exception exception3) { }
            }
            String s2 = (new StringBuilder(String.valueOf(((HttpURLConnection) (obj)).getResponseCode()))).toString();
            String s4 = ((HttpURLConnection) (obj)).getResponseMessage();
            ((HttpURLConnection) (obj)).disconnect();
            if(s4.length() > 30)
                s4 = (new StringBuilder(String.valueOf(s4.substring(0, 30)))).append(" (message truncated)...").toString();
            if(s1.length() > 80)
                s1 = (new StringBuilder(String.valueOf(s1.substring(0, 80)))).append(" (data truncated)...").toString();
            sendUpdateBroadcast((new StringBuilder("Done - Code: ")).append(s2).append(" - Message: ").append(s4).append(" - Data: ").append(s1).toString(), "");
            lastIp = currentIp;
        }
        catch(Exception exception2)
        {
            sendErrorBroadcast((new StringBuilder("Error updating: ")).append(exception2.getMessage()).toString(), "");
        }
        busy = false;
        return;
    }

    public final void sendErrorBroadcast(String s, String s1)
    {
        if(config.loggingEnabled)
        {
            broadcastIntent.putExtra("time", (new Date()).getTime());
            broadcastIntent.putExtra("from", "ClassThreadDyDNS");
            broadcastIntent.putExtra("server_uniqueid", config.uniqueId);
            broadcastIntent.putExtra("server_name", config.name);
            broadcastIntent.putExtra("server_type", config.type);
            broadcastIntent.putExtra("connection_ip", s1);
            broadcastIntent.putExtra("data_type", "error");
            broadcastIntent.putExtra("data_message", s);
            context.sendBroadcast(broadcastIntent);
            try
            {
                Thread.sleep(100L);
            }
            catch(Exception exception) { }
        }
    }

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
        if(busy && (new Date()).getTime() - lastUpdateTime <= 60000L)
        {
            sendErrorBroadcast("New update not started, still busy...", "");
        } else
        {
            busy = true;
            lastUpdateTime = (new Date()).getTime();
            sendUpdateBroadcast("Starting update...", "");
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

    public final void sendUpdateBroadcast(String s, String s1)
    {
        if(config.loggingEnabled && !config.logErrorsOnly)
        {
            broadcastIntent.putExtra("time", (new Date()).getTime());
            broadcastIntent.putExtra("from", "ClassThreadDyDNS");
            broadcastIntent.putExtra("server_uniqueid", config.uniqueId);
            broadcastIntent.putExtra("server_name", config.name);
            broadcastIntent.putExtra("server_type", config.type);
            broadcastIntent.putExtra("connection_ip", s1);
            broadcastIntent.putExtra("data_type", "update");
            broadcastIntent.putExtra("data_message", s);
            context.sendBroadcast(broadcastIntent);
        }
    }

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
