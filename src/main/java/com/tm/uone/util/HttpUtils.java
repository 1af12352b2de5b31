package com.tm.uone.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.config.ServerConfig;
import com.tm.uone.log.CrashLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求共用类
 */
@Instrumented
public class HttpUtils
{
    /**
     * Decodes HttpURLConnection responses; the HttpClient paths pass HTTP.UTF_8 directly, which is
     * the same value.
     */
    public static final String CHARSET = HTTP.UTF_8;
    /**
     * 30 * 1000 = 30000 ms. Read only by createHttpClient; the HttpURLConnection paths hard-code
     * 10000 ms and createTimedHttpClient derives its own limit.
     */
    public static final int CONNECT_TIMEOUT_MS = 30 * 1000;
    public static final int READ_TIMEOUT_MS = 30 * 1000;

    /**
     * Written by getUrlWithHeaders, getUrlTimed and the three postEntityWith* methods.
     * getWithHeaders and postBytes leave it unchanged, so after them getLastStatus still reports
     * an earlier request, or -1 if none has set it.
     */
    private static int lastStatus = -1; // 连接状态：1:连接成功 2: 服务器返回错误 3:连接超时或Socket异常 4:没有网络 -1:未知错误

    public HttpUtils()
    {
        // 引用热修复框架的 Hack 类
        Class<Hack> hackClass = Hack.class;
    }

    public static String getWithBaseUrl(Context context, String url, String params)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(ServerConfig.pmsHost).append(url);
        if (!TextUtils.isEmpty(params))
        {
            buffer.append("?").append(params);
        }

        return getWithHeaders(buffer.toString(), null);
    }

    public static String getFromHost(String host, String url, String params)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(host).append(url);
        if (!TextUtils.isEmpty(params))
        {
            buffer.append("?").append(params);
        }

        return getWithHeaders(buffer.toString(), null);
    }

    /**
     * Sends url unchanged, with no extra headers, through the HttpURLConnection GET path.
     */
    public static String getUrl(String url)
    {
        return getWithHeaders(url, null);
    }

    /**
     * Returns the body of a 200 response with every line followed by "\n", or null for any other
     * status or any exception. For example, a body "a\r\nb" comes back as "a\nb\n", because
     * readLine strips each terminator and the loop appends "\n".
     */
    public static String getWithHeaders(String url, Map<String, String> headers)
    {
        String server = null;
        HttpURLConnection mConnection = null;
        try
        {
            CrashLogger.logDebug("tag", "http get url = ", url);
            URL mUrl = new URL(url);
            if (!(mUrl instanceof URL))
            {
                mConnection = (HttpURLConnection)mUrl.openConnection();
            }
            else
            {
                mConnection = (HttpURLConnection) HttpInstrumentation.openConnection((URL)mUrl);
            }
            mConnection.setRequestMethod("GET");
            // Fixed 10-second connect and read limits, independent of CONNECT_TIMEOUT_MS and
            // READ_TIMEOUT_MS.
            mConnection.setConnectTimeout(10000); // milliseconds
            mConnection.setReadTimeout(10000); // milliseconds
            mConnection.setInstanceFollowRedirects(true);
            mConnection.setDoOutput(false);

            // Request properties must be set before connect(); HttpURLConnection rejects them once
            // the connection is open.
            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mConnection.setRequestProperty(et.getKey(), et.getValue());
                }
            }

            mConnection.connect();

            // Blocks until the status line arrives. Any code other than 200, such as 204 or 404,
            // leaves server null without reading the body.
            int statusCode = mConnection.getResponseCode();
            if (statusCode == 200)
            {
                InputStream content = mConnection.getInputStream();

                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, CHARSET));
                for (String s = reader.readLine(); s != null; s = reader.readLine())
                {
                    buffer.append(s).append("\n");
                }

                reader.close();
                content.close();
                mConnection.disconnect();

                server = buffer.toString();
            }
        }
        catch (Exception e)
        {
            // Malformed URLs, timeouts and I/O errors all end here and yield null. They are
            // printed, not rethrown, and lastStatus is not touched.
            e.printStackTrace();
        }
        finally
        {
            // Runs on success and failure, so the connection is released even when an exception
            // skips the disconnect inside the 200 branch.
            if (mConnection != null)
            {
                mConnection.disconnect();
            }
        }

        return server;
    }

    public static String postToBaseUrl(Context context, String url, String content)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(ServerConfig.pmsHost).append(url);
        return postText(buffer.toString(), content);
    }

    public static String postToHost(String host, String url, String content)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(host).append(url);
        return postText(buffer.toString(), content);
    }

    public static String postText(String url, String content)
    {
        // Encodes with the platform default charset. A null content throws NullPointerException
        // here, before postBytes can catch anything.
        return postBytes(url, content.getBytes(), null);
    }

    /**
     * Writes bytes as the request body and returns a 200 body in the same line-joined form as
     * getWithHeaders, or null on any other status or exception. Null or empty bytes send the POST
     * without writing a body; headers are applied as given.
     */
    public static String postBytes(String url, byte[] bytes, Map<String, String> headers)
    {
        String server = null;
        HttpURLConnection mConnection = null;
        try
        {
            CrashLogger.logDebug("tag", "http post url = ", url);
            URL mUrl = new URL(url);
            if (!(mUrl instanceof URL))
            {
                mConnection = (HttpURLConnection)mUrl.openConnection();
            }
            else
            {
                mConnection = (HttpURLConnection)HttpInstrumentation.openConnection((URL)mUrl);
            }
            mConnection.setRequestMethod("POST");
            mConnection.setConnectTimeout(10000); // milliseconds
            mConnection.setReadTimeout(10000); // milliseconds
            mConnection.setInstanceFollowRedirects(true);
            // setDoOutput(true) is what allows getOutputStream below; without it that call throws
            // and the method returns null.
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);

            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mConnection.setRequestProperty(et.getKey(), et.getValue());
                }
            }

            // 设置提交的数据
            if (bytes != null && bytes.length > 0)
            {
                // Obtaining the output stream opens the connection, so the connect() below has no
                // further effect when a body was written.
                OutputStream mOut = mConnection.getOutputStream();
                mOut.write(bytes);
                mOut.flush();
                mOut.close();
            }

            mConnection.connect();
            // For a POST this is where the server's reply is awaited after the body has been
            // flushed and closed.
            int statusCode = mConnection.getResponseCode();
            if (statusCode == 200)
            {
                InputStream content = mConnection.getInputStream();

                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, CHARSET));
                for (String s = reader.readLine(); s != null; s = reader.readLine())
                {
                    buffer.append(s).append("\n");
                }

                reader.close();
                content.close();
                mConnection.disconnect();

                server = buffer.toString();
            }
        }
        catch (Exception e)
        {
            // Handled like the GET path: printed, then null is returned once the finally block has
            // disconnected.
            e.printStackTrace();
        }
        finally
        {
            if (mConnection != null)
            {
                mConnection.disconnect();
            }
        }

        return server;
    }

    public static String postEntityToHost(String host, String url, HttpEntity entity)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(host).append(url);
        return postEntityWithUserAgent(buffer.toString(), entity, null);
    }

    /**
     * Same as postEntityToHost, but the timeout is passed to createTimedHttpClient; for example,
     * timeout 10 gives 5000 ms limits.
     */
    public static String postEntityToHostTimed(String host, String url, HttpEntity entity, int timeout)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(host).append(url);
        return postEntityWithUserAgentTimed(buffer.toString(), entity, null, timeout);
    }

    public static String postEntity(Context context, String url, HttpEntity entity)
    {
        String server = null;
        if (url.startsWith("http://"))
        {
            server = postEntityWithUserAgent(url, entity, null);
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://").append(ServerConfig.pmsHost).append(url);
            server = postEntityWithUserAgent(buffer.toString(), entity, null);
        }
        return server;
    }

    /**
     * Posts entity with the app User-Agent and a form-urlencoded Content-Type, and returns the
     * UTF-8 body of a 200 response. lastStatus becomes 4 when there is no network, 1 on a 200 with
     * an entity, 2 on a 200 without an entity or any other status, 3 on a connect or read timeout,
     * and -1 on other exceptions.
     */
    public static String postEntityWithUserAgent(String url, HttpEntity entity, Map<String, String> headers)
    {
        // Checked before any client is built, so this early return needs no shutdown.
        if (!NetworkUtil.isNetworkAvailable())
        {
            lastStatus = 4;
            return null;
        }

        // Each call gets its own client and connection manager, and the finally block shuts them
        // down, so nothing is pooled between requests.
        HttpClient mClient = createHttpClient();

        // 设置是否遵循重定向
        mClient.getParams().setParameter("http.protocol.handle-redirects", true);

        String server = null;

        try
        {
            CrashLogger.logDebug("tag", "http post url = ", url);
            // 设置HTTP请求方式与对应的参数
            HttpPost mPost = new HttpPost(url);

            // A caller-supplied map is modified in place and still holds the User-Agent entry
            // after the call returns.
            if (headers == null)
            {
                headers = new HashMap<String, String>();
            }
            // For example, SDK 23, version name "2.1" and version code 15 give "Android 23;UOne
            // 2.1.15".
            headers.put("User-Agent", "Android " + Build.VERSION.SDK_INT + ";UOne " + BrowserApp.getVersionName() + "." + BrowserApp.getVersionCode());

            // headers is non-null and holds at least User-Agent by this point, so the loop always
            // runs.
            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mPost.setHeader(et.getKey(), et.getValue());
                }
            }

            CrashLogger.logDebug("tag", "executing get request ", url);
            // Set after the caller's headers, so it replaces any Content-Type they supplied, and
            // it takes precedence over a content type carried by the entity.
            mPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // A null entity sends the POST with an empty body.
            if (null != entity)
            {
                mPost.setEntity(entity);
            }
            HttpResponse mResponse;
            if (!(mClient instanceof HttpClient))
            {
                mResponse = mClient.execute(mPost);
            }
            else
            {
                mResponse = HttpInstrumentation.execute((HttpClient)mClient, mPost);
            }

            // 获取服务器返回的状态码与返回结果
            int mStatusCode = mResponse.getStatusLine().getStatusCode();
            if (mStatusCode == 200)
            {
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    lastStatus = 1;
                    // EntityUtils.toString reads the whole body and falls back to UTF-8 when the
                    // response declares no charset.
                    server = EntityUtils.toString(mEntity, HTTP.UTF_8);
                }
                else
                {
                    lastStatus = 2;
                }
            }
            else
            {
                lastStatus = 2;
                CrashLogger.logError("tag", "httpClient response code = ", mStatusCode);
            }
        }
        catch (ConnectTimeoutException e)
        {
            // A timeout leaves server null, so the method returns null after the finally block.
            lastStatus = 3;
            CrashLogger.logDebug("err", (Object) "与服务器建立连接超时");
        }
        catch (SocketTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("err", (Object) "从服务器获取响应数据超时");
        }
        catch (Exception e)
        {
            // Other failures, such as an invalid URL or an I/O error, return null from inside the
            // catch; the finally block still shuts the client down before that return completes.
            lastStatus = -1;
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Closes every connection of this per-call manager. On the 200 path the entity has
            // already been fully read by this point.
            mClient.getConnectionManager().shutdown();
        }

        return server;
    }

    /**
     * Same flow and lastStatus codes as postEntityWithUserAgent, but only the caller's headers are
     * sent. No User-Agent or Content-Type is added, and the map is not modified.
     */
    public static String postEntityWithHeaders(String url, HttpEntity entity, Map<String, String> headers)
    {
        if (!NetworkUtil.isNetworkAvailable())
        {
            lastStatus = 4;
            return null;
        }

        // Uses the 30-second client, as postEntityWithUserAgent does.
        HttpClient mClient = createHttpClient();

        mClient.getParams().setParameter("http.protocol.handle-redirects", true);

        String server = null;

        try
        {
            CrashLogger.logDebug("tag", "http post url = ", url);
            // 设置HTTP请求方式与对应的参数
            HttpPost mPost = new HttpPost(url);

            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mPost.setHeader(et.getKey(), et.getValue());
                }
            }

            CrashLogger.logDebug("tag", "executing get request ", url);
            if (null != entity)
            {
                mPost.setEntity(entity);
            }
            HttpResponse mResponse;
            if (!(mClient instanceof HttpClient))
            {
                mResponse = mClient.execute(mPost);
            }
            else
            {
                mResponse = HttpInstrumentation.execute((HttpClient)mClient, mPost);
            }

            // 获取服务器返回的状态码与返回结果
            int mStatusCode = mResponse.getStatusLine().getStatusCode();
            if (mStatusCode == 200)
            {
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    lastStatus = 1;
                    server = EntityUtils.toString(mEntity, HTTP.UTF_8);
                }
                else
                {
                    lastStatus = 2;
                }
            }
            else
            {
                lastStatus = 2;
                CrashLogger.logError("tag", "httpClient response code = ", mStatusCode);
            }
        }
        catch (ConnectTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("err", (Object) "与服务器建立连接超时");
        }
        catch (SocketTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("err", (Object) "从服务器获取响应数据超时");
        }
        catch (Exception e)
        {
            lastStatus = -1;
            e.printStackTrace();
            // The client is still shut down in finally before this null is returned.
            return null;
        }
        finally
        {
            mClient.getConnectionManager().shutdown();
        }

        return server;
    }

    /**
     * Identical to postEntityWithUserAgent except that the client comes from
     * createTimedHttpClient(timeout). It also adds User-Agent to a caller's map and sets the
     * form-urlencoded Content-Type.
     */
    public static String postEntityWithUserAgentTimed(String url, HttpEntity entity, Map<String, String> headers, int timeout)
    {
        if (!NetworkUtil.isNetworkAvailable())
        {
            lastStatus = 4;
            return null;
        }

        // For example, timeout 20 gives 10000 ms connect and read limits.
        HttpClient mClient = createTimedHttpClient(timeout);

        // 设置是否遵循重定向
        mClient.getParams().setParameter("http.protocol.handle-redirects", true);

        String server = null;

        try
        {
            CrashLogger.logDebug("tag", "http post url = ", url);
            // 设置HTTP请求方式与对应的参数
            HttpPost mPost = new HttpPost(url);

            if (headers == null)
            {
                headers = new HashMap<String, String>();
            }
            headers.put("User-Agent", "Android " + Build.VERSION.SDK_INT + ";UOne " + BrowserApp.getVersionName() + "." + BrowserApp.getVersionCode());

            if (headers != null && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mPost.setHeader(et.getKey(), et.getValue());
                }
            }

            CrashLogger.logDebug("tag", "executing get request ", url);
            mPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (null != entity)
            {
                mPost.setEntity(entity);
            }
            HttpResponse mResponse;
            if (!(mClient instanceof HttpClient))
            {
                mResponse = mClient.execute(mPost);
            }
            else
            {
                mResponse = HttpInstrumentation.execute((HttpClient)mClient, mPost);
            }

            // 获取服务器返回的状态码与返回结果
            int mStatusCode = mResponse.getStatusLine().getStatusCode();
            if (mStatusCode == 200)
            {
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    lastStatus = 1;
                    server = EntityUtils.toString(mEntity, HTTP.UTF_8);
                }
                else
                {
                    lastStatus = 2;
                }
            }
            else
            {
                lastStatus = 2;
                CrashLogger.logError("tag", "httpClient response code = ", mStatusCode);
            }
        }
        catch (ConnectTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("err", (Object) "与服务器建立连接超时");
        }
        catch (SocketTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("err", (Object) "从服务器获取响应数据超时");
        }
        catch (Exception e)
        {
            lastStatus = -1;
            e.printStackTrace();
            return null;
        }
        finally
        {
            mClient.getConnectionManager().shutdown();
        }

        return server;
    }

    /**
     * Goes through the HttpClient GET path, so unlike getUrl it sets lastStatus and checks network
     * availability first.
     */
    public static String getText(String url)
    {
        return getUrlWithHeaders(url, null);
    }

    /**
     * Path-only form of getWithBaseOrUrl, with no query string.
     */
    public static String getByPath(Context context, String path)
    {
        return getWithBaseOrUrl(context, path, null);
    }

    public static String getWithBaseOrUrl(Context context, String url, String params)
    {
        String server = null;
        if (url.startsWith("http://"))
        {
            server = getUrlWithHeaders(url, null);
        }
        else
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("http://").append(ServerConfig.pmsHost).append(url);
            if (!TextUtils.isEmpty(params))
            {
                buffer.append("?").append(params);
            }
            server = getUrlWithHeaders(buffer.toString(), null);
        }
        return server;
    }

    /**
     * 同步GET请求
     */
    public static String getUrlWithHeaders(String url, Map<String, String> headers)
    {
        // 判断网络状态
        if (!NetworkUtil.isNetworkAvailable())
        {
            // No client is created when offline; lastStatus 4 tells callers why null came back.
            lastStatus = 4;
            return null;
        }

        // 设置是否遵循重定向
        HttpClient mClient = createHttpClient();
        // Redirects are enabled on this fresh client, which has the 30-second connect and read
        // limits from createHttpClient.
        mClient.getParams().setParameter("http.protocol.handle-redirects", true);

        String server = null;

        try
        {
            // 设置HTTP请求方式与对应的参数
            HttpGet mGet = new HttpGet(url);
            // Null or empty headers send the GET with only HttpClient's default headers.
            if (null != headers && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mGet.setHeader(et.getKey(), et.getValue());
                }
            }

            CrashLogger.logInfo("tag", "executing get request ", url);
            HttpResponse mResponse;
            if (!(mClient instanceof HttpClient))
            {
                mResponse = mClient.execute(mGet);
            }
            else
            {
                mResponse = HttpInstrumentation.execute((HttpClient)mClient, mGet);
            }

            // 获取服务器返回的状态码与返回结果
            int mStatusCode = mResponse.getStatusLine().getStatusCode();
            // The same status mapping as the POST methods: 1 for a 200 with an entity, 2 for a 200
            // with no entity or for any other code.
            if (mStatusCode == 200)
            {
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    lastStatus = 1;
                    server = EntityUtils.toString(mEntity, HTTP.UTF_8);
                }
                else
                {
                    lastStatus = 2;
                }
            }
            else
            {
                lastStatus = 2;
                CrashLogger.logError("tag", "httpClient response code = ", mStatusCode);
            }
        }
        catch (ConnectTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("tag", (Object) "与服务器建立连接超时");
        }
        catch (SocketTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("tag", (Object) "从服务器获取响应数据超时");
        }
        catch (Exception e)
        {
            // Unlike the POST variants this catch does not return. Control reaches the finally
            // block and then returns server, which is still null.
            lastStatus = -1;
            e.printStackTrace();
        }
        finally
        {
            // Shuts down this call's manager whether the request succeeded, timed out or failed.
            mClient.getConnectionManager().shutdown();
        }

        return server;
    }

    /**
     * A GET like getUrlWithHeaders, but the client comes from createTimedHttpClient(timeout); for
     * example, timeout 6 gives 3000 ms limits. It records the same lastStatus codes.
     */
    public static String getUrlTimed(String url, HttpEntity entity, Map<String, String> headers, int timeout)
    {
        if (!NetworkUtil.isNetworkAvailable())
        {
            lastStatus = 4;
            return null;
        }

        HttpClient mClient = createTimedHttpClient(timeout);

        mClient.getParams().setParameter("http.protocol.handle-redirects", true);

        String server = null;

        try
        {
            HttpGet mGet = new HttpGet(url);

            if (null != headers && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mGet.setHeader(et.getKey(), et.getValue());
                }
            }

            CrashLogger.logInfo("tag", "executing get request ", url);
            HttpResponse mResponse;
            if (!(mClient instanceof HttpClient))
            {
                mResponse = mClient.execute(mGet);
            }
            else
            {
                mResponse = HttpInstrumentation.execute((HttpClient)mClient, mGet);
            }

            int mStatusCode = mResponse.getStatusLine().getStatusCode();

            if (mStatusCode == 200)
            {
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    lastStatus = 1;
                    server = EntityUtils.toString(mEntity, HTTP.UTF_8);
                }
                else
                {
                    lastStatus = 2;
                }
            }
            else
            {
                lastStatus = 2;
                CrashLogger.logError("tag", "httpClient response code = ", mStatusCode);
            }
        }
        catch (ConnectTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("tag", (Object) "与服务器建立连接超时");
        }
        catch (SocketTimeoutException e)
        {
            lastStatus = 3;
            CrashLogger.logDebug("tag", (Object) "从服务器获取响应数据超时");
        }
        catch (Exception e)
        {
            // Falls through to return null after the finally block, as in getUrlWithHeaders.
            lastStatus = -1;
            e.printStackTrace();
        }
        finally
        {
            mClient.getConnectionManager().shutdown();
        }

        return server;
    }

    /**
     * Reads the shared code without locking; it holds whatever the most recent status-setting call
     * from any thread wrote.
     */
    public static int getLastStatus()
    {
        return lastStatus;
    }

    /**
     * 创建HttpClient对象
     */
    public static HttpClient createHttpClient()
    {
        // The same params object configures both the manager and the client, so every connection
        // this client makes uses 30000 ms to connect and 30000 ms between reads.
        HttpParams mParams = new BasicHttpParams();
        // 超时设置
        HttpConnectionParams.setConnectionTimeout(mParams, CONNECT_TIMEOUT_MS);// 连接超时
        HttpConnectionParams.setSoTimeout(mParams, READ_TIMEOUT_MS);// 请求超时

        SchemeRegistry mSchemeRegistry = new SchemeRegistry();
        // Only http and https are registered, on ports 80 and 443 when the URL names none. A URL
        // with any other scheme fails in execute and ends in the generic catch with status -1.
        mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // ThreadSafeClientConnManager allows one client to serve several threads; each client
        // built here is used for a single request and then shut down.
        ThreadSafeClientConnManager mClientConnManager = new ThreadSafeClientConnManager(mParams, mSchemeRegistry);

        return new DefaultHttpClient(mClientConnManager, mParams);
    }

    /**
     * 创建HttpClient对象
     */
    private static HttpClient createTimedHttpClient(int timeout)
    {
        HttpParams mParams = new BasicHttpParams();
        // timeout is multiplied by 500 to get milliseconds: 10 gives 5000 ms and 60 gives 30000
        // ms. Zero gives 0, which HttpClient treats as no limit, and values above 4294967 overflow
        // int.
        HttpConnectionParams.setConnectionTimeout(mParams, 500 * timeout);// 连接超时
        HttpConnectionParams.setSoTimeout(mParams, 500 * timeout);// 请求超时

        SchemeRegistry mSchemeRegistry = new SchemeRegistry();
        mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager mClientConnManager = new ThreadSafeClientConnManager(mParams, mSchemeRegistry);

        return new DefaultHttpClient(mClientConnManager, mParams);
    }
}
