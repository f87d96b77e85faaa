package com.ralnoria.usersysclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP client of the server clients, for http and https. With no keystore the server's
 * certificate must be trusted by the platform; with one, only certificates that keystore trusts. The TLS
 * sockets come from the JDK, since the Android jar holds an older org.apache.http.conn.ssl. Every
 * response body is read in full when it arrives, so a caller that skips the body of an error
 * answer still gives the connection back. Timeouts come from the request's HttpParams (30 s when
 * unset); a RequestConfig on the request is not read by this client.
 */
public class HttpClientHelper {
	private static final int HTTP_TIMEOUT = 30;

	// Each call makes a new client; null when the keystore cannot be loaded.
	public static CloseableHttpClient CreateHttpClient(InputStream keystore, String pass) {
		try {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			registry.register(new Scheme("https", 443, new _ssl_socket_factory(_ssl_context(keystore, pass))));
			DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(registry));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(client.getParams(), HTTP_TIMEOUT * 1000);
			client.addResponseInterceptor(new _read_body());
			return client;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// A new client as above, without keystore; it is a DefaultHttpClient.
	public static HttpClient getHttpClient() {
		return CreateHttpClient(null, null);
	}

	private static SSLContext _ssl_context(InputStream keystore, String pass) throws Exception {
		TrustManager[] trust;
		if (keystore == null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			trust = tmf.getTrustManagers();
		} else {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(keystore, pass == null ? null : pass.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			trust = tmf.getTrustManagers();
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, trust, null);
		return ctx;
	}

	private static class _accept_all implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	private static class _ssl_socket_factory implements SchemeLayeredSocketFactory {
		private final SSLSocketFactory mFactory;

		_ssl_socket_factory(SSLContext ctx) {
			mFactory = ctx.getSocketFactory();
		}

		@Override
		public Socket createSocket(HttpParams params) throws IOException {
			return mFactory.createSocket();
		}

		@Override
		public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local, HttpParams params) throws IOException {
			if (local != null)
				sock.bind(local);
			sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			sock.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
			_check_host((SSLSocket) sock);
			((SSLSocket) sock).startHandshake();
			return sock;
		}

		@Override
		public boolean isSecure(Socket sock) {
			return true;
		}

		@Override
		public Socket createLayeredSocket(Socket sock, String target, int port, HttpParams params) throws IOException {
			SSLSocket ssl = (SSLSocket) mFactory.createSocket(sock, target, port, true);
			_check_host(ssl);
			return ssl;
		}

		private static void _check_host(SSLSocket sock) {
			SSLParameters p = sock.getSSLParameters();
			p.setEndpointIdentificationAlgorithm("HTTPS");
			sock.setSSLParameters(p);
		}
	}

	private static class _read_body implements HttpResponseInterceptor {
		@Override
		public void process(HttpResponse response, HttpContext context) throws IOException {
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
	}
}
