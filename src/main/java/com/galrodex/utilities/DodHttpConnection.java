/*
 * Sends a blocking HTTP GET to a URL that has the parameters appended as a query string. It
 * returns the body as one string and throws on any status other than 200.
 */
package com.galrodex.utilities;

import android.util.Pair;

import com.galrodex.utils.DodLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DodHttpConnection {
    public static String connect(String strUrl, List<Pair<String, String>> listParams, int timeOutSec) throws Exception {
        StringBuilder sb = new StringBuilder();
        URL requestUrl = getHttpUrl(strUrl, listParams);
        HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
        // The connect timeout comes from the caller in seconds, while the read timeout is fixed at
        // 3 seconds.
        urlConnection.setConnectTimeout(timeOutSec * 1000);
        urlConnection.setReadTimeout(1000 * 3);
        // getResponseCode performs the request, so a failed connection or a timeout throws here
        // before the status check.
        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            String msg =  "request url " + requestUrl.getPath() + " response code " + urlConnection.getResponseCode();
            DodLog.e(DodLog.TAG, msg);
            throw new Exception(msg);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String current;
        // readLine drops line terminators, so a multi-line body comes back joined with no
        // separators.
        while ((current = in.readLine()) != null) {
            sb.append(current);
        }
        in.close();
        DodLog.i(DodLog.TAG, "http connect ret " + sb.toString());
        return sb.toString();
    }

    private static URL getHttpUrl(String strUrl, List<Pair<String, String>> listParams) throws MalformedURLException, UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder(strUrl);
        if (listParams.size() > 0) {
            sb.append('?');
            for (Pair<String, String> pair : listParams) {
                sb.append(String.format("%s=%s&", pair.first, URLEncoder.encode(pair.second, "UTF-8")));
            }
        }
        DodLog.i(DodLog.TAG, "request url " + sb.toString());
        return new URL(sb.toString());
    }
}
