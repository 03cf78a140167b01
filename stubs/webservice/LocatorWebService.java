// Stand-in for the locator SOAP 1.2 web service (/gpsmobileandroid.asmx): a JDK HTTP server with state,
// reached by the app through the JVM's HTTP proxy settings.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers SOAP 1.2 posts on its own loopback port, which start() sets as the JVM HTTP proxy (with
 * no exempt hosts) so the app's plain-HTTP calls land here. Requests are handled one at a time:
 * the first Body child names the operation, and its child elements become parameters. When failing
 * is set, or the operation is unknown, it returns a 500 fault. Stored pairs, versions and received
 * submissions sit in public maps that callers can seed or read.
 */
public class LocatorWebService {
	public final Map<String, String> medioTipo = Collections.synchronizedMap(new HashMap<>());
	public final Map<String, Integer> versions = Collections.synchronizedMap(new HashMap<>());
	public final Map<String, List<Map<String, String>>> received = Collections.synchronizedMap(new HashMap<>());
	public volatile boolean failing;
	private final HttpServer server;

	private static final Pattern OP = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<([\\w.-]+)([^>]*)>(.*?)</\\1>", Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<([\\w.-]+)[^>]*>(.*?)</\\1>", Pattern.DOTALL);
	private static final String ENV = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope"
			+ " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>%s</soap12:Body></soap12:Envelope>";

	private LocatorWebService() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/gpsmobileandroid.asmx", this::handle);
		server.start();
	}

	public static LocatorWebService start() throws IOException {
		LocatorWebService s = new LocatorWebService();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("http.nonProxyHosts");
	}

	private synchronized void handle(HttpExchange x) throws IOException {
		Matcher m = OP.matcher(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String op = m.find() ? m.group(1) : null, result = null;
		if (op != null && !failing) {
			Map<String, String> p = new HashMap<>();
			for (Matcher pm = PARAM.matcher(m.group(3)); pm.find(); ) p.put(pm.group(1), unescape(pm.group(2)));
			result = answer(op, p);
		}
		String body = result != null
				? "<" + op + "Response" + m.group(2) + "><" + op + "Result>" + escape(result) + "</" + op + "Result></" + op + "Response>"
				: "<soap12:Fault><soap12:Code><soap12:Value>soap12:Receiver</soap12:Value></soap12:Code><soap12:Reason>"
				+ "<soap12:Text xml:lang=\"en\">" + (failing ? "Service failing" : "Unknown operation " + escape(String.valueOf(op)))
				+ "</soap12:Text></soap12:Reason></soap12:Fault>";
		byte[] out = String.format(ENV, body).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		x.sendResponseHeaders(result != null ? 200 : 500, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private String answer(String op, Map<String, String> p) {
		switch (op) {
			case "DameTipoPatrullayMedioUsado":
				return medioTipo.getOrDefault(p.get("Localizador"), "VACIO");
			case "SetTipoPatrullayMedioUsadoParaLocalizador":
				if (!(p.get("MedioUsado") + ";" + p.get("TipoPatrulla")).matches("[^;]+;[^;]+"))
					return "ERROR";
				medioTipo.put(p.get("Localizador"), p.get("MedioUsado") + ";" + p.get("TipoPatrulla"));
				return "OK";
			case "EnviarVariosDatosAndroidBBDD", "EnviarDatosAndroidNuevo", "EnviarDatosAndroidPendiente":
				received.computeIfAbsent(op, k -> Collections.synchronizedList(new ArrayList<>())).add(p);
				return "OK";
			case "DameVersion":
				return String.valueOf(versions.getOrDefault(p.get("Aplicacion"), 0));
			default:
				return null;
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
