/*
 * Static HTTP helpers. fetchPage downloads a page as text using a fresh client, fixed timeouts and
 * a chosen charset. loadDrawable reads an image from a URL into a Drawable, and isNetworkConnected
 * reports whether the device has a connected active network. fetchPage reports failures by
 * throwing, while loadDrawable logs them and returns null.
 */
package com.pelnotro.eyeScope;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnotro.eyeScope.util.Logger;

import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HttpUtil {

    /**
     * 通过地址获取内部内容
     * @param url
     * @return
     * @throws Exception
     */
    public static String fetchPage(String url) throws Exception {
        // Defaults the response charset to UTF-8.
        return fetchPage(url, "utf-8");
    }

    /**
     * 通过地址获取内部内容
     * @param url
     * @param encoder
     * @return
     * @throws Exception
     */
    public static String fetchPage(String url, String encoder) throws Exception {
        BufferedReader reader = null;
        try {
            // A new client is created per call, so nothing is shared between requests.
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.useragent", "android");
            cz.msebera.android.httpclient.params.HttpParams params = httpClient.getParams();

            // Allows 3000 ms to connect and 5000 ms of read inactivity before an exception is
            // thrown out of this method.
            int connectionTimeout = 3000;// 3s
            int socketTimeout = 5000;// 5s

            // 设置连接超时和Socket超时
            cz.msebera.android.httpclient.params.HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
            cz.msebera.android.httpclient.params.HttpConnectionParams.setSoTimeout(params, socketTimeout);

            cz.msebera.android.httpclient.client.methods.HttpGet httpGet = new cz.msebera.android.httpclient.client.methods.HttpGet();
            httpGet.setHeader("Content-Type",
                    "text/plain; charset=utf-8"); // 设置请求头
            // A malformed address throws URISyntaxException here, before any request is sent.
            URI uri = new URI(url);
            httpGet.setURI(uri);
            // Any HTTP status is read the same way; only exceptions signal failure to the caller.
            HttpResponse response = httpClient.execute(httpGet);
            reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent(), encoder));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            // readLine strips each line ending and the platform separator is appended instead, so
            // the body "a\r\nb" becomes "a", NL, "b", NL, and a non-empty result always ends with
            // a separator.
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            reader.close();

            String page = sb.toString();

            Logger.getInstance().info(HttpUtil.class, "page:" + page);
            return page;
        } finally {
            // Covers the exception paths; closing a BufferedReader that was already closed above
            // has no effect.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.getInstance().info(HttpUtil.class, "BBB:" + (e.toString()));
                }
        }
    }

    public static Drawable loadDrawable(String url) {
        try {
            // An unknown protocol throws MalformedURLException and a read error throws
            // IOException; both are logged and the method returns null.
            InputStream is = (InputStream) new URL(url).getContent();
            try {
                Drawable d = Drawable.createFromStream(is,
                        "test");
                return d;
            } finally {
                // The stream is closed whether or not decoding succeeds; a failed close is only
                // logged.
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.getInstance().error(HttpUtil.class, e.getMessage());
                }
            }
        } catch (MalformedURLException e) {
            Logger.getInstance().error(HttpUtil.class, e.getMessage());
        } catch (IOException e) {
            Logger.getInstance().error(HttpUtil.class, e.getMessage());
        }
        return null;
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        boolean netstate;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        if (networkinfo != null && networkinfo.isConnected()) {
            netstate = true;
            Logger.getInstance().info(HttpUtil.class, "NetStatus:The net was connected");
        } else {
            netstate = false;
            Logger.getInstance().info(HttpUtil.class, "NetStatus:The net was bad!");
        }

        return netstate;
    }

}
