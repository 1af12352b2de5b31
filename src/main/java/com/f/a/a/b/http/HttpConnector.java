/*
 * Sends a JSON payload by HTTP POST and hands back the response stream. buildPayload wraps two
 * parameter lists under "header" and "body" keys, and toJson turns each list into a JSON object.
 * requestWithHeaders joins these steps, then post opens the connection, writes the bytes and
 * returns the body stream only when the status is 200. The returned stream is left open for the
 * caller to read and close.
 */
package com.f.a.a.b.http;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;

import com.f.a.a.b.store.impl.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class HttpConnector
{
    private static final String tag = HttpConnector.class.getSimpleName();

    /**
     * Example: header list {a="1"} and a null body list give {"header":{"a":"1"}}, because putting
     * a null value into a JSONObject removes the key rather than storing it. A JSONException is
     * only printed, so the envelope built so far is still returned.
     */
    public static String buildPayload(RequestParams requestHeaderParams, RequestParams requestBodyParams)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("header", toJson(requestHeaderParams));
            jsonObject.put("body", toJson(requestBodyParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for a null list, which the caller above turns into a missing key. All values go
     * in as strings. RequestParams keys are unique, so no entry overwrites another, and a pair
     * that JSONObject rejects is printed and skipped while the loop goes on.
     */
    public static JSONObject toJson(RequestParams params) {
        JSONObject jsonObject = null;
        if (params != null) {
            jsonObject = new JSONObject();
            for (int i = 0; i < params.size(); i++)
                try {
                    jsonObject.put(params.getKey(i), params.getValue(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return jsonObject;
    }

    /**
     * Returns null when the server answers with any status other than 200, and lets an IOException
     * reach the caller.
     */
    public InputStream requestWithHeaders(String url, RequestParams headerParams, RequestParams bodyParams, String encode, String charset, int charsetType)
            throws IOException
    {
        String body = buildPayload(headerParams, bodyParams);
        return post(url, body, encode, charset, charsetType);
    }

    public InputStream post(String action, String param, String encode, String charset, int charsetType)
            throws IOException
    {
        Logger.debug(
                new StringBuilder().append("request url: ").append(action).toString());
        Logger.debug(
                new StringBuilder().append("request params: ").append(param).toString());

        URL requestUrl = null;
        InputStream input = null;

        HttpURLConnection urlConn = null;
        HttpURLConnection urlpost = null;
        try {
            requestUrl = new URL(action);

            urlConn = (!(requestUrl instanceof URL)) ? (HttpURLConnection) requestUrl
                    .openConnection()
                    : (HttpURLConnection) HttpInstrumentation
                    .openConnection(requestUrl);

            urlpost = (!(requestUrl instanceof URL)) ? (HttpURLConnection) requestUrl
                    .openConnection()
                    : (HttpURLConnection) HttpInstrumentation
                    .openConnection(requestUrl);

            urlpost.setDoInput(true);
            urlpost.setDoOutput(true);
            // Connect and read timeouts are 30 * 1000 ms, so 30 seconds each.
            urlpost.setConnectTimeout(30 * 1000);
            urlpost.setReadTimeout(30 * 1000);
            urlpost.setRequestProperty("Content-Type",
                    "text/json;charset=utf-8");
            // The length comes from the same default-charset getBytes() call used for the body
            // written below, so the header matches the bytes that are actually sent.
            urlpost.setRequestProperty("Content-Length",
                    Integer.toString(param.getBytes().length));
            urlpost.setUseCaches(false);
            DataOutputStream output = new DataOutputStream(
                    urlpost.getOutputStream());
            byte[] reqParas = param.getBytes();
            output.write(reqParas);
            output.flush();
            output.close();
            // Any status other than 200 leaves input null. The connection is then disconnected and
            // null is returned instead of a stream.
            if (urlpost.getResponseCode() == 200) {
                input = urlpost.getInputStream();
            }
            if (input == null) {
                urlpost.disconnect();
                return null;
            }
        } catch (IOException e) {
            throw e;
        }

        InputStream body = null;
        body = input;

        return body;
    }
}
