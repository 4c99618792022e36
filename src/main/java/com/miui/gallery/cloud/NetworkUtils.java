/*
 * Gives the old cloud code one place to build, run and close HTTP clients. getHttpClient makes a
 * new pooled client on each call; httpGetRequest adds the caller's headers plus a gzip
 * Accept-Encoding and executes the request; decodeGZip turns the response entity into a readable
 * stream; closeHttpClient releases the pool. Because the client's own content compression is
 * turned off, unzipping happens only in decodeGZip, so a caller that reads the entity directly
 * gets the compressed bytes. HTTPS connections go through the private TlsSocketFactory, which does
 * the handshake and the host name check itself.
 */
package com.miui.gallery.cloud;

import android.content.Context;


import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The old cloud code's network helpers (written from their callers): the connection state of
 * com.miui.gallery.util.NetworkUtils, and plain HTTP through Apache HttpClient (the callers hand its requests and
 * responses on): a client with 30 s timeouts, a GET with extra headers, a response body that is unzipped when the
 * server sent it gzip-encoded. TLS goes through the platform's socket factory and host name verifier: the
 * framework's own legacy org.apache.http classes shadow the ones that HttpClient's default TLS factory needs.
 */
public class NetworkUtils extends com.miui.gallery.util.NetworkUtils {
    /**
     * 30,000 ms, used alike for the connect timeout, the socket read timeout and the wait for a
     * pooled connection.
     */
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Delegates to the inherited isNetworkAvailable with no extra check.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Each call builds a new client with its own connection pool, so every client should be handed
     * to closeHttpClient when its work is done.
     */
    public static HttpClient getHttpClient() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT)
                .setSocketTimeout(TIMEOUT)
                .setConnectionRequestTimeout(TIMEOUT)
                .build();
        // Only http and https are registered, so a request with any other scheme has no socket
        // factory and the client refuses it.
        PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        // disableContentCompression stops HttpClient from adding its own Accept-Encoding and from
        // unzipping responses, leaving that work to httpGetRequest and decodeGZip.
        return HttpClientBuilder.create()
                .setConnectionManager(connections)
                .setDefaultRequestConfig(config)
                .disableContentCompression()
                .build();
    }

    /**
     * Mutates the given HttpGet: addHeader appends, so sending the same object twice sends every
     * header twice.
     */
    public static HttpResponse httpGetRequest(HttpClient client, HttpGet get, Header... headers) throws IOException {
        // A null varargs array and null elements are both skipped.
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    get.addHeader(header);
                }
            }
        }
        // Added after the caller's headers and never replaced, so a caller-supplied
        // Accept-Encoding is sent alongside this one.
        get.addHeader("Accept-Encoding", "gzip");
        return client.execute(get);
    }

    /** The response's body, unzipped when its Content-Encoding is gzip; null when it has none. */
    public static InputStream decodeGZip(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        // The entity's own encoding is used first; the response header is the fallback when the
        // entity reports none.
        Header encoding = entity.getContentEncoding();
        if (encoding == null) {
            encoding = response.getFirstHeader("Content-Encoding");
        }
        if (encoding != null && encoding.getValue() != null && encoding.getValue().toLowerCase().contains("gzip")) {
            // GZIPInputStream reads the gzip header in its constructor, so a body labelled gzip
            // that is not gzip throws an IOException here rather than on a later read.
            return new GZIPInputStream(in);
        }
        return in;
    }

    public static void closeHttpClient(HttpClient client) {
        if (client instanceof Closeable) {
            try {
                ((Closeable) client).close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }

    /**
     * HttpClient calls connectSocket for each new https connection; TLS is layered over a plain
     * socket only after the TCP connect succeeds.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Reuses the socket the connection manager passes in and makes one only when none is
            // given.
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on, so the certificate check uses
            // the name the request asked for.
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            // autoClose is true, so closing the TLS socket also closes the plain socket beneath
            // it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            // The handshake runs here so the session and its peer certificates exist before the
            // host name check; a failed handshake throws an IOException out of connectSocket.
            ssl.startHandshake();
            // On a mismatch the socket is closed first, and the SSLPeerUnverifiedException, itself
            // an IOException, reaches HttpClient as a failed connect.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("Certificate does not match the host " + target);
            }
            return ssl;
        }
    }
}
