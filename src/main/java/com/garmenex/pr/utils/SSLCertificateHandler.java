package com.garmenex.pr.utils;

import com.garmenex.logger.log4j.Logger;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches the certificate chain a TLS server presents and holds it in an in-memory KeyStore, one
 * trusted-certificate entry per chain element, named "<host>-1" (the server's own) upwards.
 */
public class SSLCertificateHandler {

	private static final Logger _log = Logger.getLogger(SSLCertificateHandler.class);
	private static final int DEFAULT_PORT = 443;

	private KeyStore keyStore;

	/**
	 * @param port     -1 when the URI names none, which means 443
	 * @param validate true checks the chain against the JVM's default trust store and throws if it
	 *                 is not trusted; false takes the chain as presented
	 */
	public SSLCertificateHandler(String host, int port, String certPassword, boolean validate) throws Exception {
		int serverPort = (port == -1) ? DEFAULT_PORT : port;
		ChainTrustManager trustManager = new ChainTrustManager(validate ? defaultTrustManager() : null);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { trustManager }, null);
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, serverPort)) {
			socket.startHandshake();
		}
		if (trustManager.chain == null || trustManager.chain.length == 0) {
			throw new CertificateException("No certificate chain received from " + host + ":" + serverPort);
		}
		keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, certPassword == null ? null : certPassword.toCharArray());
		for (int i = 0; i < trustManager.chain.length; i++) {
			keyStore.setCertificateEntry(host + "-" + (i + 1), trustManager.chain[i]);
		}
		_log.info("SSLCertificateHandler -Message: Loaded " + trustManager.chain.length
				+ " certificate(s) from " + host + ":" + serverPort);
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	private static X509TrustManager defaultTrustManager() throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new IllegalStateException("No default X509TrustManager available");
	}

	/**
	 * Records the chain the server sends; with a delegate it also lets that delegate judge it.
	 */
	private static class ChainTrustManager implements X509TrustManager {
		private final X509TrustManager delegate;
		private X509Certificate[] chain;

		ChainTrustManager(X509TrustManager delegate) {
			this.delegate = delegate;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			throw new CertificateException("Client certificates are not accepted");
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			this.chain = certs;
			if (delegate != null) {
				delegate.checkServerTrusted(certs, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
