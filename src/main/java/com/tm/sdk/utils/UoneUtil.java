/*
 * Builds what a client needs to reach a proxy server: an HTTP CONNECT line for TCP, an 8-byte
 * header for UDP, and URLs rewritten to go through the proxy host and port. getAddress picks the
 * proxy address according to ProxyMode.getMode(): mode 1 uses the current address as is, which may
 * be null. Any other mode falls back to a default address on the configured host at port 8123.
 * getProxifiedUrl and getProxyPort both go through getAddress.
 */
package com.tm.sdk.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.proxy.Address;
import com.tm.sdk.proxy.ProxyConfig;

import java.net.InetAddress;
import java.net.URI;
import java.text.MessageFormat;

public class UoneUtil {
	public static final String TAG                  = "UoneUtil";

	private static Address     DEFAULT_ADDRESS = new Address(SdkConfig.proxyHost, 8123);

	private static int bytesToInt(byte[] b) {
        // Big-endian join; masking after each shift removes sign extension, so {10, 0, 0, (byte)
        // 200} becomes 0x0A0000C8.
        return 	b[3] & 0xFF |
				(b[2] << 8) & 0xFF00 |
				(b[1] << 16) & 0xFF0000 |
				(b[0] << 24) & 0xFF000000;
    }

	private static synchronized Address getConfiguredAddress() {
		Address addr = ProxyConfig.getCurrentAddress();
		return (addr == null) ? DEFAULT_ADDRESS : addr;
	}

	/**
	 * Layout: bytes 0 and 1 are 0 and 1, bytes 2 to 5 the IPv4 address, bytes 6 and 7 the port,
	 * both big-endian; the array must hold at least 8 bytes.
	 */
	private static void fillUdpHeader(byte header[], String destination, char port) {
		header[0] = 0;
		header[1] = 1;
		byte[] ipv4IP = intToBytes(ipToInt(destination));
		for (int i = 0; i < ipv4IP.length; i++) {
			header[(2+i)] = ipv4IP[i];
		}

		byte[] ipv4Port = charToBytes(port);
		for (int i = 0; i < ipv4Port.length; i++) {
			header[(6 + i)] = ipv4Port[i];
		}
	}

	private static byte[] charToBytes(char c) {
		byte[] buffer = new byte[2];
		buffer[1] = (byte)(c & 0xFF);
		// Port 8123 is 0x1FBB, so the result is {0x1F, 0xBB}.
		buffer[0] = (byte)(c >> 8 & 0xFF);
		return buffer;
	}

	private static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		b[3] = (byte) (value & 0xFF);
		b[2] = (byte) (value >> 8 & 0xFF);
		b[1] = (byte) (value >> 16 & 0xFF);
		b[0] = (byte) (value >> 24 & 0xFF);
		return b;
	}

	private static byte[] ipToBytes(String ip) {
		try {
			// getByName accepts an address literal or a host name that it resolves; any failure
			// becomes an IllegalArgumentException.
			byte[] ipBuf = InetAddress.getByName(ip).getAddress();
			return ipBuf;
		} catch (Exception e) {
			throw new IllegalArgumentException(ip + " is invalid IP");
		}
	}

	private static int ipToInt(String ip) {
		try {
			int l = bytesToInt(ipToBytes(ip));
			return l;
		} catch (Exception e) {
			throw new IllegalArgumentException(ip + " is invalid IP");
		}

	}

	private static synchronized Address getProxyAddress() {
		return ProxyConfig.getCurrentAddress();
	}

	// 请求uone 需要的头
	public static String buildTCPHeader(String destination, int port) {
		// E.g. "CONNECT host:443 HTTP/1.1" followed by the blank line that ends the request
		// headers.
		return "CONNECT " + destination + ":" + String.valueOf(port) + " HTTP/1.1\r\n\r\n";
	}

	public static byte[] buildUDPHeader(String destination, char port) {
		byte[] header = new byte[8];
		fillUdpHeader(header, destination, port);
		return header;
	}

	public static synchronized Address getAddress() {
		Address addr = null;

		// Only mode 1 can yield null; mode 0 and every other value fall back to DEFAULT_ADDRESS.
		switch (ProxyMode.getMode()) {
			case 0:
				addr = getConfiguredAddress();
				break;
			case 1:
				addr = getProxyAddress();
				break;
			default:
				addr = getConfiguredAddress();
				break;
		}

		return addr;
	}

	// Uone代理转换 uone proxy
	public static String getProxifiedUrl(String url) {
		// null and "" are returned unchanged.
		if (TextUtils.isEmpty(url))
			return url;

        Address addr = getAddress();

        // Only a null address (mode 1 without a current address) skips rewriting.
        if (addr != null) {
            // Don't proxy file, jar or content URIs or scheme-less absolute paths
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if (scheme != null && (scheme.equalsIgnoreCase("file") ||
                        scheme.equalsIgnoreCase("jar") || scheme.equalsIgnoreCase("content")))
                    return url;
                else if (TextUtils.isEmpty(scheme) && url.indexOf("/") == 0)
                    return url;
            }

            try {
                // Escapes non-ASCII characters; if parsing fails the original string is used as
                // is.
                url = URI.create(url).toASCIIString();
            } catch (Exception e) {
                Log.e(TAG, "Create uri exception : " + e.getMessage() + ".revert url :" + url);
            }

            String prefix = "";
            String urlToParse = "";
            int i = url.indexOf("://");
            if (i != -1) {
                prefix = url.substring(0, i + "://".length());
                urlToParse = url.substring(i + "://".length());
            } else
                urlToParse = url;

            String host = addr.getHost();
            boolean proxied = urlToParse.regionMatches(true, 0, host, 0, host.length())
                    && (urlToParse.length() == host.length() || ":/?#".indexOf(urlToParse.charAt(host.length())) != -1);
            if (!proxied) {
                url = MessageFormat.format("{0}{1}:{2}/{3}", prefix, addr.getHost(),
                        String.valueOf(addr.getPort()), urlToParse);
            }
        }

		return url;
	}

	// 获取PORT 端口号
	public static int getProxyPort() {
		Address addr = getAddress();
		// 8123 matches the default address port used when no address is available.
		return (addr == null) ? 8123 : addr.getPort();
	}
}
