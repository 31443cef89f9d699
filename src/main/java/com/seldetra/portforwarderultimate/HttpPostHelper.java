/*
 * Sends name/value pairs as a form-encoded POST to a URL through the caller's HttpClient and
 * returns the response body as text.
 */
package com.seldetra.portforwarderultimate;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Class to make HTTP Post requests
 */
public final class HttpPostHelper {
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static String postRequest(List nameValuePairs, String url, HttpClient httpClient) {
                try {
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    HttpPost httpPost = new HttpPost(url);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    return httpClient.execute(httpPost, responseHandler);
                } catch (Exception ex) {
                    // Every failure returns a string starting with "err_connection:", including a
                    // status of 300 or more, which BasicResponseHandler turns into an exception;
                    // callers must check for that prefix instead of catching.
                    return ("err_connection:"+ex.getMessage());
                }
        }
}
