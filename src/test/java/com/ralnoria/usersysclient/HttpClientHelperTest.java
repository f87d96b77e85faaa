package com.ralnoria.usersysclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;

	// a self-signed key for the host san names, made with the JDK's keytool
	private File keystore(String name, String san) throws Exception {
		File f = new File(tmp.getRoot(), name + ".p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-ext", "SAN=" + san, "-validity", "2", "-storetype", "PKCS12", "-keystore", f.getPath(),
				"-storepass", "secret", "-keypass", "secret").inheritIO().start();
		assertEquals(0, p.waitFor());
		return f;
	}

	private int start(HttpServer s, final int status) throws IOException {
		server = s;
		s.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = ("answer " + status).getBytes("utf-8");
				ex.sendResponseHeaders(status, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		s.start();
		return s.getAddress().getPort();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	private static String get(HttpClient c, String url) throws IOException {
		HttpResponse r = c.execute(new HttpGet(url));
		return r.getStatusLine().getStatusCode() + " " + EntityUtils.toString(r.getEntity());
	}

	// an https server on 127.0.0.1 with the key of the keystore
	private String httpsServer(File serverKey) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(serverKey);
		ks.load(in, "secret".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		return "https://127.0.0.1:" + start(s, 200) + "/User-Sys/x.do";
	}

	private static void refused(HttpClient c, String url) {
		try {
			get(c, url);
			fail("an untrusted certificate was accepted");
		} catch (IOException e) {
		}
	}

	@Test(timeout = 60000)
	public void httpsTakesOnlyTrustedCertificatesOfTheHostItCalls() throws Exception {
		File serverKey = keystore("server", "ip:127.0.0.1");
		String url = httpsServer(serverKey);

		assertEquals("200 answer 200", get(HttpClientHelper.CreateHttpClient(new FileInputStream(serverKey), "secret"), url));
		refused(HttpClientHelper.CreateHttpClient(null, null), url);
		refused(HttpClientHelper.getHttpClient(), url);
		refused(HttpClientHelper.CreateHttpClient(new FileInputStream(keystore("other", "ip:127.0.0.1")), "secret"), url);

		stop();
		File elsewhere = keystore("elsewhere", "dns:elsewhere.test");
		refused(HttpClientHelper.CreateHttpClient(new FileInputStream(elsewhere), "secret"), httpsServer(elsewhere));
	}

	@Test(timeout = 60000)
	public void unreadErrorAnswersDoNotHoldConnections() throws Exception {
		String url = "http://127.0.0.1:" + start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), 500) + "/";
		HttpClient c = HttpClientHelper.CreateHttpClient(null, null);
		// as the clients do on a non-200 answer: look at the status, leave the body
		for (int i = 0; i < 10; i++)
			assertEquals(500, c.execute(new HttpGet(url)).getStatusLine().getStatusCode());
	}
}
