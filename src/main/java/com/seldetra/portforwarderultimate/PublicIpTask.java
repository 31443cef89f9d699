/*
 * Finds the device's public IP for DynDnsUpdater with two POST requests, each carrying the
 * platform and the app name. The first field of the first reply is the lookup URL, and the first
 * field of the second reply becomes currentIp. Each reply must end with the ten-character
 * terminator and must not start with err_ or errquit_; otherwise currentIp stays empty. Errors are
 * broadcast, and checkIpChange always runs last so that busy is released.
 */
package com.seldetra.portforwarderultimate;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class PublicIpTask
    implements Runnable
{

    @Override
    public final void run()
    {
        try
        {
            List list = new ArrayList(2);
            list.add(new BasicNameValuePair("platform", "android"));
            list.add(new BasicNameValuePair("app", updater.context.getResources().getString(R.string.app_name)));
            DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
            String firstUrl = "http://www.ipservice.example/ext_api/android/" + updater.context.getResources().getString(R.string.web_unique) + "/data_locations.html";
            String reply = HttpPostHelper.postRequest(list, firstUrl, defaulthttpclient);
            // The terminator is 10 characters long, which is what the substring removes; the
            // remaining fields are separated by @####@.
            if(reply.endsWith("!()()()()!"))
            {
                String replyData = reply.substring(0, reply.length() - 10);
                if(!replyData.startsWith("err_") && !replyData.startsWith("errquit_"))
                {
                    String fields[] = NetworkUtils.split(replyData, "@####@");
                    ArrayList arraylist = new ArrayList(2);
                    arraylist.add(new BasicNameValuePair("platform", "android"));
                    arraylist.add(new BasicNameValuePair("app", updater.context.getResources().getString(R.string.app_name)));
                    DefaultHttpClient defaulthttpclient1 = new DefaultHttpClient();
                    // the lookup URL from the reply is followed only on the host that gave the reply
                    String ipReply = Uri.parse(firstUrl).getHost().equals(Uri.parse(fields[0]).getHost()) ? HttpPostHelper.postRequest(arraylist, fields[0], defaulthttpclient1) : "";
                    // When the hosts differ, ipReply is empty, fails this check, and currentIp
                    // stays empty.
                    if(ipReply.endsWith("!()()()()!"))
                    {
                        String ipData = ipReply.substring(0, ipReply.length() - 10);
                        if(!ipData.startsWith("err_") && !ipData.startsWith("errquit_"))
                        {
                            String ipFields[] = NetworkUtils.split(ipData, "@####@");
                            updater.currentIp = ipFields[0];
                            if(updater.currentIp.equals(""))
                                updater.currentIp = "";
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
        	updater.sendErrorBroadcast("Error getting public IP: " + exception.getMessage(), "");
        }
        updater.checkIpChange();
    }

    final DynDnsUpdater updater;

    PublicIpTask(DynDnsUpdater dynDnsUpdater)
    {
        super();
    	updater = dynDnsUpdater;
    }
}
