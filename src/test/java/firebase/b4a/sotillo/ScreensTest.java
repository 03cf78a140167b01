/*
 * Walks through the app's screens under Robolectric. After Launcher.start, views are clicked by
 * tag in the top activity's window, and the next screen's fields, Imei.txt, Launcher's recorded
 * state and the Firebase database are checked. The click helper runs one second after each click,
 * so any activity the click starts is on top before the next assertion.
 */
package firebase.b4a.sotillo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static void click(String tag) throws Exception {
		Launcher.top().get().getWindow().getDecorView().findViewWithTag(tag).performClick();
		Launcher.run(Duration.ofSeconds(1));
	}

	static String url(anywheresoftware.b4a.objects.WebViewWrapper w) {
		return shadowOf(w.getObject()).getLastLoadedUrl();
	}

	@Test
	public void registrationSavesImeiTxtAndStartsGps() throws Exception {
		// With no registration line, the registration screen opens showing a default latency of
		// 10, and the GPS service is not started yet.
		Launcher.start(null);
		registrargps r = (registrargps) Launcher.top().get();
		assertEquals("10", r._txtlatencia.getText());
		assertFalse(Launcher.services.containsKey(gps.class));
		r._txtimei.setText("IMEI7");
		r._txtlatencia.setText("15");
		r._txtnif.setText("NIF3");
		click("btnGrabar");
		// Saving writes the fields to Imei.txt in the same "<>" form that Launcher.start takes,
		// sets main's statics and starts the GPS service.
		assertEquals("IMEI7<>15<>NIF3", Files.readString(RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("Imei.txt")));
		assertEquals("IMEI7 15 NIF3", main._imei + " " + main._latencia + " " + main._nif);
		assertTrue(Launcher.top().get() instanceof main);
		assertTrue(Launcher.services.containsKey(gps.class));
		// A requirement under the newly saved NIF and IMEI must reach the starter, which proves
		// the listener uses the just-saved identity.
		FirebaseDatabase.getInstance().getReference("Localizadores/NIF3/IMEI7/Requerimiento/Datos").setValue("40.41;-3.7;77");
		Launcher.run(Duration.ZERO);
		assertTrue(starter._hayrequerimiento);
		// Each view reopens registration with the saved IMEI filled in; finishing it brings main
		// back on top for the next click.
		for (String b : new String[] { "Button1", "Button2", "lblImei:Imei" }) {
			click(b);
			assertEquals("IMEI7", registrargps.mostCurrent._txtimei.getText());
			Launcher.top().get().finish();
			Launcher.run(Duration.ZERO);
		}
	}

	/**
	 * Called with no lines, the result carries only street, number, postal code and city, which
	 * tests the label's fallback.
	 */
	static Address address(String... lines) {
		Address a = new Address(Locale.getDefault());
		for (int i = 0; i < lines.length; i++)
			a.setAddressLine(i, lines[i]);
		a.setThoroughfare("Mayor");
		a.setSubThoroughfare("1");
		a.setPostalCode("28013");
		a.setLocality("Madrid");
		return a;
	}

	@Test
	public void addressOpensViewMap() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		gps._latitud = 40.5;
		gps._longitud = -3.25;
		shadowOf(main._geocoder1.getObject()).setFromLocation(List.of(address("Calle Mayor 1", "Madrid", "Spain")));
		click("btnVedMed");
		// With lines present, the label joins the first two with a space and leaves out the third.
		assertEquals("Calle Mayor 1 Madrid", viewmap.mostCurrent._lbldireccion.getText());
		assertTrue(url(viewmap.mostCurrent._webmapa), url(viewmap.mostCurrent._webmapa).contains("mlat=40.5&mlon=-3.25"));
		Launcher.top().get().finish();
		Launcher.run(Duration.ZERO);
		shadowOf(main._geocoder1.getObject()).setFromLocation(List.of(address()));
		click("lblVerMapa");
		assertEquals("Mayor 1 28013 Madrid", viewmap.mostCurrent._lbldireccion.getText());
	}

	@Test
	public void requirementMapSendsAnswer() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		String loc = "Localizadores/NIF9/IMEI123/";
		// The third field of the requirement position is what btnResponder sends back as the
		// answer.
		viewmaprequirimiento._posiciondelrequerimiento = "40.1;-3.2;77";
		click("ButtonOk");
		viewmaprequirimiento v = viewmaprequirimiento.mostCurrent;
		assertEquals("40.1, -3.2", v._lblposicion.getText());
		assertTrue(url(v._webmapa).contains("mlat=40.1&mlon=-3.2"));
		click("btnResponder");
		assertTrue(Launcher.top().get() instanceof main);
		Object[] got = new Object[1];
		FirebaseDatabase.getInstance().getReference(loc + "RespuestaRequerimiento/Respuesta").addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot s) {
				got[0] = s.getValue();
			}

			public void onCancelled(DatabaseError e) {
			}
		});
		// The zero-length run is enough for the single-value listener to fire.
		Launcher.run(Duration.ZERO);
		assertEquals("77", got[0]);
	}

	@Test
	public void patrolModeSavesTypeAndMedium() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		starter._tipopatrulla = "Ronda";
		starter._mediousado = "Moto";
		click("btnMedio");
		modopatrullaje m = modopatrullaje.mostCurrent;
		assertEquals("Ronda Moto", m._txttipopatrulla.getText() + " " + m._txtmediousado.getText());
		m._txttipopatrulla.setText("Vigilancia");
		m._txtmediousado.setText("Coche");
		click("btnGrabar");
		// Saving stores medium then type, joined by ";", under the IMEI in Launcher.web's
		// medioTipo.
		assertEquals("Coche;Vigilancia", Launcher.web.medioTipo.get("IMEI123"));
		assertTrue(ShadowToast.showedToast("Grabado en el Sistema Pol!"));
		assertTrue(Launcher.top().get() instanceof main);
	}

	@Test
	public void pauseHidesOnlyOnYes() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			// The press is queued before the click, so it runs only after the click has shown the
			// dialog, whether the dialog is answered inside the click or in the one-second run
			// after it.
			new Handler(Looper.getMainLooper()).post(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick());
			click("btnPause:Pause");
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("¿Quiere ocultar  la aplicación?", shadowOf(d).getMessage());
			assertEquals(48, ((BitmapDrawable) ((ImageView) d.findViewById(android.R.id.icon)).getDrawable()).getBitmap().getWidth());
			// Only Yes records an intent, so the count is 0 after No and 1 after Yes.
			assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 1 : 0, Launcher.others.size());
		}
		// The recorded intent goes to the home screen, which is how hiding is done.
		assertTrue(Launcher.others.get(0).hasCategory(Intent.CATEGORY_HOME));
	}
}
