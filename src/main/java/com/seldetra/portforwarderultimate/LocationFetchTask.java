/*
 * A worker that fetches the dynamic-DNS provider list and stores it on the viewer as parallel
 * providerNames and providerUrls arrays. Each reply must end with the 10-character marker
 * "!()()()()!" and must not start with "err_" or "errquit_". Every outcome ends in
 * viewer.onLocationFetchFinished, either through a posted runnable or, after an exception, called
 * directly. Only the success path replaces the arrays first.
 */
package com.seldetra.portforwarderultimate;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Makes two POSTs: the first reply supplies a URL on the same host, and the second returns the
 * location list.
 * Results reach the UI through runOnUiThread.
 */
final class LocationFetchTask implements Runnable {
    final viewServerDyDNS viewer;

    LocationFetchTask(viewServerDyDNS viewerServerDyDNS) {
        viewer = viewerServerDyDNS;
    }

    @Override
    public final void run() {
        try {
            String temp_string = "";
            String str_input_lines = "";
            DefaultHttpClient httpclient = null;
            List<NameValuePair> nameValuePairs = null;

            // Request locations
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
            nameValuePairs.add(new BasicNameValuePair("app", viewer.getResources().getString(R.string.app_name)));

            httpclient = new DefaultHttpClient();

            String link_to_get = "http://www.appvendor.example/ext_api/android/" + viewer.getResources().getString(R.string.web_unique) + "/data_locations.html";
            temp_string = HttpPostHelper.postRequest(nameValuePairs, link_to_get, httpclient);

            // The marker is 10 characters long, so substring(0, length - 10) strips exactly that
            // marker. A reply without it counts as a failed fetch.
            if (temp_string.endsWith("!()()()()!")) {
                str_input_lines = temp_string.substring(0, temp_string.length() - 10);
            } else {
                viewer.runOnUiThread(new ShowFetchErrorRunnable(this));
                return;
            }

            // Server-reported errors end the task like the failures around them.
            if (str_input_lines.startsWith("err_") || str_input_lines.startsWith("errquit_")) {
                viewer.runOnUiThread(new ShowFetchErrorRunnable(this));
                return;
            }

            // The first reply needs at least two "@####@" fields. Field index 1 is used as the URL
            // of the location list.
            String[] array_lines = NetworkUtils.split(str_input_lines, "@####@");

            if (array_lines.length < 2) {
                viewer.runOnUiThread(new RetryFetchRunnable(this));
                return;
            }

            String web_file_content = array_lines[1];

            // The list is fetched only from the vendor's host that gave the reply.
            if (!Uri.parse(link_to_get).getHost().equals(Uri.parse(web_file_content).getHost())) {
                viewer.runOnUiThread(new ShowFetchErrorRunnable(this));
                return;
            }

            // Load locations
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("platform", "android"));
            nameValuePairs.add(new BasicNameValuePair("app", viewer.getResources().getString(R.string.app_name)));

            httpclient = new DefaultHttpClient();
            temp_string = HttpPostHelper.postRequest(nameValuePairs, web_file_content, httpclient);

            if (temp_string.endsWith("!()()()()!")) {
                str_input_lines = temp_string.substring(0, temp_string.length() - 10);
            } else {
                viewer.runOnUiThread(new ShowLocationErrorRunnable(this));
                return;
            }

            if (str_input_lines.startsWith("err_") || str_input_lines.startsWith("errquit_")) {
                viewer.runOnUiThread(new ShowLocationErrorRunnable(this));
                return;
            }

            // The second reply is a list of "@####@" records. Each record holds a name and a URL
            // separated by "*()()()*", as in "A*()()()*u1@####@B*()()()*u2".
            array_lines = NetworkUtils.split(str_input_lines, "@####@");

            // Fewer than two records leaves the viewer's current arrays as they are, though the
            // finish runnable is still posted.
            if (array_lines.length > 1) {
                // ok, seems we got something usefull
                List<String> newNames_temp = new ArrayList<String>();
                List<String> newValues_temp = new ArrayList<String>();
                for (String list_items : array_lines) {
                    if (!list_items.equals("")) {
                        String[] list_items_array = NetworkUtils.split(list_items, "*()()()*");
                        if (list_items_array.length > 1) {
                            // Empty records, records without a second field and records with an
                            // empty name are skipped. This keeps names and URLs aligned index by
                            // index.
                            if (!list_items_array[0].equals("")) {
                                newNames_temp.add(list_items_array[0]);
                                newValues_temp.add(list_items_array[1]);
                            }
                        }
                    }
                }
                // tie the new data into our array
                viewer.providerNames = newNames_temp.toArray(new String[newNames_temp.size()]);
                viewer.providerUrls = newValues_temp.toArray(new String[newValues_temp.size()]);
            }

            viewer.runOnUiThread(new ApplyLocationsRunnable(this));
        } catch (Exception e) {
            viewer.onLocationFetchFinished();
        }
    }
}
