// Stand-in for the maker's servers, which can't be had here: the SOAP service
// CorpToolService.asmx and the database download DownloadAppDB.ashx, on 127.0.0.1:443 (HTTPS,
// self-signed key made with the JDK's keytool under target/) and 127.0.0.1:80 (HTTP). The app's own
// host names reach it through stubs/hosts (-Djdk.net.hosts.file). Settings: stubs/server.properties,
// each overridable by a system property stub.<name>, read on every request. What it receives is
// appended to target/stub-server/*.log; target/stub-server/settings.properties, when there,
// overrides the settings file (the tests write it). Start alone: java -cp target/test-classes com.zendeza.stub.StubServer
package com.zendeza.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
	static final String NS = "http://api.vendor.example/";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final File LOG_DIR = new File("target/stub-server");

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP)");
		Thread.currentThread().join();
	}

	/** Both listeners, in this process. */
	static void start() throws Exception {
		LOG_DIR.mkdirs();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		serve(https);
		serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
	}

	/**
	 * For the tests and the start command: starts the server in a process of its own (the Android
	 * host's security providers stay out of its way) unless it is listening already.
	 */
	public static synchronized void ensureRunning() throws Exception {
		if (listening())
			return;
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/test-classes",
				StubServer.class.getName()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 200 && !listening(); i++)
			Thread.sleep(50);
		if (!listening())
			throw new IOException("the stand-in server did not start");
	}

	private static boolean listening() {
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void serve(HttpServer server) {
		server.createContext("/CorpToolService/CorpToolService.asmx", StubServer::soap);
		server.createContext("/corpweb/Tools/Ajax/DownloadAppDB.ashx", StubServer::download);
		server.start();
	}

	static String setting(String name) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream("stubs/server.properties")) {
			properties.load(in);
		}
		File overrides = new File(LOG_DIR, "settings.properties");
		if (overrides.exists()) {
			try (InputStream in = new FileInputStream(overrides)) {
				properties.load(in);
			}
		}
		return System.getProperty("stub." + name, properties.getProperty(name));
	}

	private static SSLContext sslContext() throws Exception {
		File keyStore = new File(LOG_DIR, "stub.p12");
		if (!keyStore.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-storetype", "PKCS12",
					"-keystore", keyStore.getPath(), "-storepass", "changeit", "-dname", "CN=api.vendor.example",
					"-ext", "SAN=dns:api.vendor.example,dns:test.api.vendor.example,dns:www2.vendor.example,"
							+ "dns:test.www2.vendor.example,dns:www.vendor.example")
					.inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keys.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	// ---------------------------------------------------------------- SOAP service

	private static void soap(HttpExchange exchange) throws IOException {
		String operation = "";
		try {
			if ("true".equals(setting("failing")))
				throw new IllegalStateException("Service unavailable");
			Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody());
			Element request = firstChild(firstChild(document.getDocumentElement(), "Body"), null);
			operation = request.getLocalName();
			String action = exchange.getRequestHeaders().getFirst("SOAPAction");
			// The operation comes from the body's first element, and a SOAPAction that disagrees
			// with it is refused; an ASP.NET .asmx service picks the operation from the SOAPAction
			// header.
			if (action == null || !action.replace("\"", "").equals(NS + operation))
				throw new IllegalArgumentException("SOAPAction does not match " + operation);
			String result = answer(operation, request);
			log("calls", operation + "\t" + result);
			reply(exchange, 200, "<" + operation + "Response xmlns=\"" + NS + "\"><" + operation + "Result>"
					+ result + "</" + operation + "Result></" + operation + "Response>");
		} catch (Exception e) {
			log("faults", operation + "\t" + e.getMessage());
			// Every fault, the one from the failing setting included, carries faultcode
			// soap:Client, where an ASP.NET .asmx service reports an exception thrown inside the
			// operation as soap:Server.
			reply(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>");
		}
	}

	/** The result element's content for one operation. */
	static String answer(String operation, Element request) throws Exception {
		Map<String, String> p = values(request);
		switch (operation) {
		case "MemberLogin":
			return String.valueOf(member(p.get("account"), p.get("password")) != null);
		case "GetMemberProfile": {
			String[] m = member(p.get("account"), p.get("password"));
			if (m == null)
				throw new IllegalArgumentException("Account or password error");
			String profile = "<Account>" + escape(m[0]) + "</Account><Email>" + escape(m[2]) + "</Email><Authority>" + m[3] + "</Authority>";
			if (Integer.parseInt(m[3]) < 3)
				profile += "<Country>" + escape(m[4]) + "</Country><FirstName>" + escape(m[5]) + "</FirstName><LastName>" + escape(m[6]) + "</LastName>";
			return profile;
		}
		case "SendFeedback":
			log("feedback", required(p, "systemId") + "\t" + required(p, "email") + "\t" + required(p, "opinion").replace('\n', ' '));
			return "true";
		case "UploadToolsUsages": {
			Element list = firstChild(request, "toolsUsages");
			for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Map<String, String> u = values((Element) n);
					log("usages", required(u, "Plateform") + "\t" + required(u, "SystemId") + "\t" + required(u, "Version")
							+ "\t" + required(u, "Account") + "\t" + required(u, "LunchDateime"));
				}
			}
			return "true";
		}
		case "UploadToolsUsage":
			log("usages", required(p, "plateform") + "\t" + required(p, "systemId") + "\t" + required(p, "version") + "\t"
					+ required(p, "account") + "\t" + required(p, "lunchDateime"));
			return "true";
		case "HasNewVersion":
			knownSystem(p);
			return String.valueOf(compareVersions(setting("appVersion"), appVersion(p)) > 0);
		case "HasNewDataVersion":
			knownSystem(p);
			return String.valueOf(databaseTime(setting("appVersion")).isAfter(LocalDateTime.parse(required(p, "userDataDateTime"))));
		case "HasNewDataVersionByAppVersion":
			knownSystem(p);
			return String.valueOf(databaseTime(appVersion(p)).isAfter(LocalDateTime.parse(required(p, "userDataDateTime"))));
		default:
			throw new IllegalArgumentException("Unknown operation " + operation);
		}
	}

	/** The app version a request names, as major.minor.maintenance.build. */
	private static String appVersion(Map<String, String> p) {
		return p.get("majorVersion") + "." + p.get("minorVersion") + "." + p.get("maintenanceVersion") + "." + p.get("buildVersion");
	}

	static String[] member(String account, String password) throws IOException {
		for (String line : Files.readAllLines(new File("stubs/members.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] m = line.split(",");
			if (!line.startsWith("#") && m.length == 7 && m[0].equalsIgnoreCase(account) && m[1].equals(password))
				return m;
		}
		return null;
	}

	private static void knownSystem(Map<String, String> p) throws IOException {
		if (!setting("systemId").equals(p.get("systemId")))
			throw new IllegalArgumentException("Unknown system " + p.get("systemId"));
	}

	/** Positive when a is the newer of two dot-separated versions. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	static File databaseZip(String version) throws IOException {
		return new File(setting("dbDir"), "ThirdPartySoftware_Android_" + version + ".zip");
	}

	/** The served database's time: its entry's time in the zip. */
	static LocalDateTime databaseTime(String version) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(databaseZip(version)))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				if (entry.getName().endsWith(".db"))
					return entry.getTimeLocal();
		}
		throw new IOException("No database in " + databaseZip(version));
	}

	// ---------------------------------------------------------------- database download

	private static void download(HttpExchange exchange) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		File zip = databaseZip(q.get("Major") + "." + q.get("Minor") + "." + q.get("Maintenance") + "." + q.get("Build"));
		// each line starts with the scheme the request came over
		query = (exchange instanceof HttpsExchange ? "https\t" : "http\t") + query;
		if (!setting("systemId").equals(q.get("sysid")) || !zip.isFile()) {
			log("downloads", query + "\tnot found");
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		log("downloads", query + "\t" + zip.getName());
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + zip.getName() + "\"");
		exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : zip.length());
		try (OutputStream out = exchange.getResponseBody()) {
			if (!"HEAD".equals(exchange.getRequestMethod()))
				Files.copy(zip.toPath(), out);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("Bad request: no " + (localName == null ? "operation" : localName));
	}

	private static Map<String, String> values(Element element) {
		Map<String, String> values = new LinkedHashMap<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				values.put(n.getLocalName(), n.getTextContent());
		return values;
	}

	private static String required(Map<String, String> values, String name) {
		String value = values.get(name);
		if (value == null)
			throw new IllegalArgumentException("Bad request: no " + name);
		return value;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static synchronized void log(String name, String line) throws IOException {
		LOG_DIR.mkdirs();
		try (FileWriter out = new FileWriter(new File(LOG_DIR, name + ".log"), StandardCharsets.UTF_8, true)) {
			out.write(line + "\n");
		}
	}

	/** The lines stored so far in target/stub-server/NAME.log. */
	public static List<String> received(String name) throws IOException {
		File file = new File(LOG_DIR, name + ".log");
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
	}
}
