/*
 * Performs blocking GET requests through one lazily created Apache HttpClient, which is kept in a
 * static field and reused across calls. httpGet obtains it from getSharedClient. Both methods are
 * static synchronized, so they lock on the class and only one request runs at a time. Outcomes go
 * into the static mState, and httpGet returns the UTF-8 body of a 200 response or null otherwise.
 */
package com.tm.uone.util;

import cn.jiajixin.nuwa.Hack;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.log.CrashLogger;

import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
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
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求共用类
 */
@Instrumented
public class SharedHttpClient
{
    /**
     * Created once by getSharedClient and kept for reuse, so its pooled connections persist
     * between httpGet calls.
     */
    private static HttpClient mHttpClient;

    private static int mState = -1; // 连接状态：1:连接成功 2: 服务器返回错误 3:连接超时或Socket异常 4:没有网络 -1:未知错误

    /**
     * Seconds, not milliseconds: getSharedClient multiplies by 1000, giving 10000 ms for both the
     * connect and read limits.
     */
    private static final int TIMEOUT_MS = 10; // 连接超时与接收数据秒数

    public SharedHttpClient()
    {
        // 引用热修复框架的 Hack 类
        Class<Hack> hackClass = Hack.class;
    }

    /**
     * 同步GET请求
     */
    public synchronized static String httpGet(String url, Map<String, String> headers)
    {
        // 判断网络状态
        if (!NetworkUtil.isNetworkAvailable())
        {
            // Returns before the shared client is created or touched.
            mState = 4;
            return null;
        }

        // 设置是否遵循重定向
        HttpClient mClient = getSharedClient();
        // This writes into the shared client's own parameters, so the setting stays in place for
        // every later request.
        mClient.getParams().setParameter("http.protocol.handle-redirects", true);

        try
        {
            // 设置HTTP请求方式与对应的参数
            HttpGet mGet = new HttpGet(url);
            if (null != headers && !headers.isEmpty())
            {
                for (Map.Entry<String, String> et : headers.entrySet())
                {
                    mGet.setHeader(et.getKey(), et.getValue());
                }
            }

            CrashLogger.logInfo("tag", "executing get request ", url);
            // A fresh context per request keeps one execution's attributes from being seen by the
            // next request on the shared client.
            HttpContext localContext = new BasicHttpContext();
            HttpResponse mResponse;
            if (!(mClient instanceof HttpClient))
            {
                mResponse = mClient.execute(mGet, localContext);
            }
            else
            {
                mResponse = HttpInstrumentation.execute((HttpClient)mClient, mGet, localContext);
            }

            // 获取服务器返回的状态码与返回结果
            int mStatusCode = mResponse.getStatusLine().getStatusCode();
            if (mStatusCode == 200)
            {
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    mState = 1;
                    // Reading the body to the end lets the manager reuse the connection for the
                    // next call.
                    return EntityUtils.toString(mEntity, HTTP.UTF_8);
                }
                else
                {
                    mState = 2;
                }
            }
            else
            {
                mState = 2;
                CrashLogger.logError("tag", "httpClient response code = ", mStatusCode);
                HttpEntity mEntity = mResponse.getEntity();
                if (null != mEntity)
                {
                    // Consuming the body of a non-200 response releases its connection back to the
                    // shared manager. Otherwise the connection stays leased, and with the default
                    // limit of two connections per route, later requests to that host could block
                    // waiting for one.
                    mEntity.consumeContent();
                }
            }
        }
        catch (ConnectTimeoutException e)
        {
            mState = 3;
            CrashLogger.logDebug("tag", (Object) "与服务器建立连接超时");
        }
        catch (SocketTimeoutException e)
        {
            mState = 3;
            CrashLogger.logDebug("tag", (Object) "从服务器获取响应数据超时");
        }
        catch (Exception e)
        {
            mState = -1;
            // Every catch path falls through to the final return null. The response body is not
            // consumed here, so a failure during reading can leave its connection leased.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取共用HttpClient
     */
    public synchronized static HttpClient getSharedClient()
    {
        // Synchronized on the class, the same lock as httpGet, so concurrent first calls cannot
        // build two clients.
        if (null != mHttpClient)
        {
            return mHttpClient;
        }

        HttpParams mParams = new BasicHttpParams();
        // 超时设置
        HttpConnectionParams.setConnectionTimeout(mParams, TIMEOUT_MS * 1000);// 连接超时
        HttpConnectionParams.setSoTimeout(mParams, TIMEOUT_MS * 1000);// 请求超时

        SchemeRegistry mSchemeRegistry = new SchemeRegistry();
        mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager mClientConnManager = new ThreadSafeClientConnManager(mParams, mSchemeRegistry);

        // Connections opened through this manager stay open between requests, since nothing in
        // this class shuts the manager down.
        mHttpClient = new DefaultHttpClient(mClientConnManager, mParams);

        return mHttpClient;
    }
}
