package com.tm.sdk.instrumentation;

import com.tm.sdk.tcp.TcpRecord;
import com.tm.sdk.utils.ProxyUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * The app's HTTP calls pass through here: each goes through the proxy when there is one, and each
 * is written to the TCP record.
 */
public class HttpInstrumentation {

    public static URLConnection openConnection(URL url) throws IOException {
        Proxy proxy = ProxyUtils.getProxy();
        TcpRecord.add(new TcpRecord.Mark(url.getHost(), url.getPort() < 0 ? url.getDefaultPort() : url.getPort(),
                proxy != null, "open"));
        return proxy == null ? url.openConnection() : url.openConnection(proxy);
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        return execute(client, request, null);
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context)
            throws IOException {
        Proxy proxy = ProxyUtils.getProxy();
        if (proxy != null) {
            InetSocketAddress address = (InetSocketAddress) proxy.address();
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(address.getHostName(), address.getPort()));
        }
        URI uri = request.getURI();
        TcpRecord.Mark mark = new TcpRecord.Mark(uri.getHost(),
                uri.getPort() < 0 ? ("https".equals(uri.getScheme()) ? 443 : 80) : uri.getPort(), proxy != null, request.getMethod());
        try {
            HttpResponse response = client.execute(request, context);
            mark.setResponseStatus(response.getStatusLine().getStatusCode() < 400);
            if (response.getEntity() != null) {
                mark.setContentLength((int) response.getEntity().getContentLength());
            }
            return response;
        } catch (IOException e) {
            mark.setResponseStatus(false);
            throw e;
        } finally {
            TcpRecord.add(mark);
        }
    }
}
