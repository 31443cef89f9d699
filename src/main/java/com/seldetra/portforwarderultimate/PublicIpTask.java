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
            list.add(new BasicNameValuePair("app", updater.context.getResources().getString(com.seldetra.portforwarderultimate.R.string.app_name)));
            DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
            String firstUrl = (new StringBuilder("http://www.ipservice.example/ext_api/android/")).append(updater.context.getResources().getString(com.seldetra.portforwarderultimate.R.string.web_unique)).append("/data_locations.html").toString();
            String s = HttpPostHelper.postRequest(list, firstUrl, defaulthttpclient);
            if(s.endsWith("!()()()()!"))
            {
                String s1 = s.substring(0, s.length() - 10);
                if(!s1.startsWith("err_") && !s1.startsWith("errquit_"))
                {
                    String as[] = NetworkUtils.split(s1, "@####@");
                    ArrayList arraylist = new ArrayList(2);
                    arraylist.add(new BasicNameValuePair("platform", "android"));
                    arraylist.add(new BasicNameValuePair("app", updater.context.getResources().getString(com.seldetra.portforwarderultimate.R.string.app_name)));
                    DefaultHttpClient defaulthttpclient1 = new DefaultHttpClient();
                    // the lookup URL from the reply is followed only on the host that gave the reply
                    String s2 = Uri.parse(firstUrl).getHost().equals(Uri.parse(as[0]).getHost()) ? HttpPostHelper.postRequest(list, as[0], defaulthttpclient1) : "";
                    if(s2.endsWith("!()()()()!"))
                    {
                        String s3 = s2.substring(0, s2.length() - 10);
                        if(!s3.startsWith("err_") && !s3.startsWith("errquit_"))
                        {
                            String as1[] = NetworkUtils.split(s3, "@####@");
                            updater.currentIp = as1[0];
                            if(updater.currentIp.equals(""))
                                updater.currentIp = "";
                        }
                    }
                }
            }
        }
        catch(Exception exception)
        {
        	updater.sendErrorBroadcast((new StringBuilder("Error getting public IP: ")).append(exception.getMessage()).toString(), "");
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
