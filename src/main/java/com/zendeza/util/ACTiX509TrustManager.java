/*
 * Sets process-wide defaults for HttpsURLConnection. allowedSSL builds a TLS context whose only
 * trust manager is this class, whose check methods return without throwing. It also wraps the
 * current default host-name verifier: names registered through addTrustHostName pass, and any
 * other name goes to the wrapped verifier. The registered names live in one static set that is
 * read at each verification, so a name added after allowedSSL still takes effect.
 */
package com.zendeza.util;

import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Lets HttpsURLConnection reach the service: any certificate chain (self-signed included) is
 * accepted, and the added host names pass the host-name check; others keep the default check.
 */
public class ACTiX509TrustManager implements X509TrustManager {
	/**
	 * Matched by exact string equality against the host name given to verify. Adding the same name
	 * twice keeps one entry.
	 */
	private static final Set<String> sTrustHostNames = new HashSet<String>();

	public static void addTrustHostName(String hostName) {
		sTrustHostNames.add(hostName);
	}

	public static void allowedSSL() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new ACTiX509TrustManager() }, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			// Skipping the wrap when the default is already a TrustHostNameVerifier keeps repeated
			// calls from nesting one wrapper inside another. The socket factory is still replaced
			// on every call.
			if (defaultVerifier instanceof TrustHostNameVerifier)
				return;
			HttpsURLConnection.setDefaultHostnameVerifier(new TrustHostNameVerifier(defaultVerifier));
		} catch (Exception e) {
			// Failures are only printed and never rethrown, so the caller gets no sign that the
			// defaults were not set.
			e.printStackTrace();
		}
	}

	private static class TrustHostNameVerifier implements HostnameVerifier {
		private final HostnameVerifier mDefault;

		TrustHostNameVerifier(HostnameVerifier defaultVerifier) {
			mDefault = defaultVerifier;
		}

		@Override
		public boolean verify(String hostname, SSLSession session) {
			// A registered name passes without consulting the wrapped verifier; every other name
			// gets the wrapped verifier's answer.
			return sTrustHostNames.contains(hostname) || mDefault.verify(hostname, session);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// An empty array, so no issuer is named.
		return new X509Certificate[0];
	}
}
