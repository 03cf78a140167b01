/*
 * Tests the app's traffic with its web service, reached as Launcher.web, which records each
 * request's fields under its method name and rejects calls while its failing flag is set. Each
 * test starts with latency 0 and advances time with Launcher.run before checking what was received
 * and what gps queued in posiciones or pendientes. One test routes the internet check through a
 * local HTTPS proxy, changing JVM-wide proxy and TLS settings around Launcher.start.
 */
package firebase.b4a.sotillo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	static final String IMEI = "IMEI1<>0<>NIF1";

	/**
	 * Each zero-length run first lets the patrol screen open, then lets the save request finish
	 * before the caller checks.
	 */
	static void save(String tipo, String medio) throws Exception {
		main.mostCurrent._btnmedio.getObject().performClick();
		Launcher.run(Duration.ZERO);
		modopatrullaje m = (modopatrullaje) Launcher.top().get();
		m._txttipopatrulla.setText(tipo);
		m._txtmediousado.setText(medio);
		m.getWindow().getDecorView().findViewWithTag("btnGrabar").performClick();
		Launcher.run(Duration.ZERO);
	}

	@Test
	public void typeAndMediumLoadedAtStartAndSaved() throws Exception {
		Launcher.start(IMEI);
		// Nothing is stored for IMEI1 yet, so type and medium load empty.
		assertEquals("", starter._tipopatrulla + starter._mediousado);
		save("Motorizada", "Coche");
		assertTrue(ShadowToast.showedToast("Grabado en el Sistema Pol!"));
		assertEquals("Coche;Motorizada", Launcher.web.medioTipo.get("IMEI1"));
		// An empty medium gives the error toast and leaves the stored value unchanged.
		save("Motorizada", "");
		assertTrue(ShadowToast.showedToast("Error al grabar en el Sistema Pol!"));
		assertEquals("Coche;Motorizada", Launcher.web.medioTipo.get("IMEI1"));
		Launcher.freshProcess(); // the app's process restarted, the web service keeping its state
		// Building main in the fresh process creates the starter again, which loads type and
		// medium back within one second.
		Launcher.activities.add(Robolectric.buildActivity(main.class).setup());
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("Motorizada", starter._tipopatrulla);
		assertEquals("Coche", starter._mediousado);
	}

	@Test
	public void batchOfTenPositionsAndItsFailureToPending() throws Exception {
		Launcher.start(IMEI);
		Device.fix(40.4, -3.7, 0, 0); // the first fix starts gps's timer, the next one (4 s later, its minimum time) gives the position
		Launcher.run(Duration.ofSeconds(4));
		Device.fix(40.4, -3.7, 0, 0);
		// Ten positions collect over these 10 s and go out in one EnviarVariosDatosAndroidBBDD
		// request, with rows joined by "salto".
		Launcher.run(Duration.ofSeconds(10));
		List<Map<String, String>> sent = Launcher.web.received.get("EnviarVariosDatosAndroidBBDD");
		assertEquals(1, sent.size());
		assertEquals("IMEI1", sent.get(0).get("imei"));
		String[] datos = sent.get(0).get("datos").split("salto");
		assertEquals(10, datos.length);
		assertTrue(datos[0], datos[0].startsWith("40.4,-3.7,"));
		assertEquals(0, gps._posiciones.getSize());
		// While calls fail, the next batch is not received, and its ten positions move to
		// pendientes.
		Launcher.web.failing = true;
		Launcher.run(Duration.ofSeconds(10));
		assertEquals(1, sent.size());
		assertEquals(10, gps._pendientes.getSize());
	}

	@Test
	public void singleSendAndPendingResentOldestFirstOneAtATime() throws Exception {
		Launcher.start(IMEI);
		// Speed 10 is sent as "36", that is 10 × 3.6, so the request carries km/h.
		gps._enviardatosandroid("1.5,2.5,T,M", "IMEI1", 10);
		Launcher.run(Duration.ZERO);
		Map<String, String> one = Launcher.web.received.get("EnviarDatosAndroidNuevo").get(0);
		assertEquals("1.5,2.5,T,M IMEI1 36", one.get("datos") + " " + one.get("imei") + " " + one.get("velocidad"));
		Launcher.web.failing = true;
		// Both failing sends queue in pendientes in call order.
		gps._enviardatosandroid("1,1,T,M", "IMEI1", 0);
		gps._enviardatosandroid("2,2,T,M", "IMEI1", 0);
		Launcher.run(Duration.ZERO);
		assertEquals(2, gps._pendientes.getSize());
		Launcher.web.failing = false;
		// The fix starts gps's timer; each tick then resends one pending entry, oldest first, and
		// removes it on success.
		Device.fix(0, 0, 0, 0);
		Launcher.run(Duration.ofSeconds(1));
		List<Map<String, String>> resent = Launcher.web.received.get("EnviarDatosAndroidPendiente");
		assertEquals(1, resent.size());
		assertEquals("1,1,T,M", resent.get(0).get("datos"));
		assertEquals(1, gps._pendientes.getSize());
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("2,2,T,M", resent.get(1).get("datos"));
		assertEquals(0, gps._pendientes.getSize());
	}

	@Test
	public void internetCheckFailsOfflineAndConnectivityBroadcastsSwitchIt() throws Exception {
		Launcher.start(IMEI);
		// Offline, the start-up check marks the service stopped, shows a toast and turns the
		// internet LED red; Device.network broadcasts then switch both flag and LED without any
		// time advance.
		assertTrue(gps._detenido);
		assertTrue(ShadowToast.showedToast("Sin conexión a Internet!"));
		assertEquals("R", main.mostCurrent._singleledinternet._mfeu);
		Device.network(NetworkInfo.State.CONNECTED);
		assertFalse(gps._detenido);
		assertEquals("G", main.mostCurrent._singleledinternet._mfeu);
		Device.network(NetworkInfo.State.DISCONNECTED);
		assertTrue(gps._detenido);
		assertEquals("R", main.mostCurrent._singleledinternet._mfeu);
	}

	@Test
	public void internetCheckSucceedsThroughTheProxy() throws Exception {
		String pass = "secret", ks = Files.createTempDirectory("ks") + "/ks.p12";
		// keytool makes a key pair for the Google host checked below, valid for two days; the same
		// keystore serves as the server key and as the only trusted certificate, so the app's
		// HTTPS connection accepts the local server.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "g", "-dname", "CN=www.google.es",
				"-ext", "SAN=dns:www.google.es", "-keystore", ks, "-storepass", pass, "-validity", "2").inheritIO().start().waitFor();
		KeyStore k = KeyStore.getInstance(new java.io.File(ks), pass.toCharArray());
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(k, pass.toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(k);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Every request gets a 200 with no body.
		https.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
		https.start();
		ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		String[] asked = new String[1];
		// The proxy takes one connection, keeps its first request line, skips headers up to the
		// blank line and answers 200, then relays bytes both ways, so TLS runs end to end through
		// it.
		new Thread(() -> {
			try (Socket c = proxy.accept(); Socket s = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
				BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
				asked[0] = r.readLine();
				while (!r.readLine().isEmpty());
				c.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
				new Thread(() -> { try { c.getInputStream().transferTo(s.getOutputStream()); } catch (Exception e) { } }).start();
				s.getInputStream().transferTo(c.getOutputStream());
			} catch (Exception e) { }
		}).start();
		SSLSocketFactory old = HttpsURLConnection.getDefaultSSLSocketFactory();
		// These settings are process-wide, so they are changed just around Launcher.start.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			Launcher.start(IMEI);
		} finally {
			System.clearProperty("https.proxyHost");
			HttpsURLConnection.setDefaultSSLSocketFactory(old);
			https.stop(0);
			proxy.close();
		}
		// The check has to ask the proxy for a tunnel to that host on port 443.
		assertEquals("CONNECT www.google.es:443 HTTP/1.1", asked[0]);
		assertFalse(gps._detenido);
		assertFalse(ShadowToast.showedToast("Sin conexión a Internet!"));
		assertEquals("G", main.mostCurrent._singleledinternet._mfeu);
	}

	@Test
	public void versionCheckEveryFiveMinutesToastsOnlyANewerVersion() throws Exception {
		Launcher.start(IMEI);
		// The check runs every 5 minutes: 522, the number ending the version label in StartTest,
		// gives no toast, while 523 does.
		Launcher.web.versions.put("GPSPOL", 522);
		Launcher.run(Duration.ofMinutes(5));
		assertFalse(ShadowToast.showedToast("Hay una nueva versión de GPSPOL: 522"));
		Launcher.web.versions.put("GPSPOL", 523);
		Launcher.run(Duration.ofMinutes(5));
		assertTrue(ShadowToast.showedToast("Hay una nueva versión de GPSPOL: 523"));
	}
}
