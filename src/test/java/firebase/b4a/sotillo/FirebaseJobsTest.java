/*
 * End-to-end tests of the app against the Firebase database running under Robolectric. online()
 * starts the app with "IMEI123<>10<>NIF9", then reports Wi-Fi up and one satellite in fix. write
 * and read act on the device's node under AT, so the tests play the other side of the database.
 * The tests cover a requirement (sound, map panel, node cleared), a task (panel, OK answer,
 * changed and added forms) and position uploads. Sound is checked through the starter's
 * MediaPlayer shadow.
 */
package firebase.b4a.sotillo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
	/**
	 * Built from the NIF and IMEI given to Launcher.start in online().
	 */
	private static final String AT = "Localizadores/NIF9/IMEI123/";

	/** Started, then the network up and a satellite in fix, as the device reports them. */
	private static void online() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		Device.network(NetworkInfo.State.CONNECTED);
		Device.satellites(true);
	}

	private static void write(String path, Object value) throws Exception {
		FirebaseDatabase.getInstance().getReference(AT + path).setValue(value);
		Launcher.run(Duration.ZERO);
	}

	private static Object read(String path) {
		// "unread" stays if the listener never fires, which tells it apart from a stored null or
		// "".
		Object[] v = { "unread" };
		FirebaseDatabase.getInstance().getReference(AT + path).addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
			public void onCancelled(DatabaseError e) { }
		});
		shadowOf(Looper.getMainLooper()).idle();
		return v[0];
	}

	private static boolean sounding() {
		// Sound counts only while the starter's player exists and is in the started state.
		return starter._snd.getObject() != null && shadowOf(starter._snd.getObject()).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void requirementShowsMapPanelAndIsCleared() throws Exception {
		online();
		write("Requerimiento/Datos", "");
		// An empty requirement sets no flag and plays no sound.
		assertFalse(starter._hayrequerimiento || sounding());
		write("Requerimiento/Datos", "40.41;-3.7;77");
		assertTrue(starter._hayrequerimiento);
		assertEquals("40.41;-3.7;77", viewmaprequirimiento._posiciondelrequerimiento);
		// Sound starts at once, but the map panel appears only after the one-second run below.
		assertTrue(sounding() && !main.mostCurrent._panel1.getObject().isShown());
		Launcher.run(Duration.ofSeconds(1));
		assertTrue(main.mostCurrent._panel1.getObject().isShown());
		assertEquals("Ver Mapa", main.mostCurrent._buttonok.getText());
		assertEquals("", read("Requerimiento/Datos"));
	}

	@Test
	public void taskShowsPanelAndOkAnswers() throws Exception {
		online();
		write("Tarea/Datos", "Control<>Acuda a la plaza<>55");
		assertTrue(sounding());
		Launcher.run(Duration.ofSeconds(1));
		assertTrue(main.mostCurrent._paneltarea.getObject().isShown());
		assertEquals("Control", main.mostCurrent._lbtipotarea.getText());
		assertEquals("Acuda a la plaza", main.mostCurrent._lblmensajetarea.getText());
		assertEquals("", read("Tarea/Datos"));
		View ok = Launcher.top().get().getWindow().getDecorView().findViewWithTag("btnOkTarea");
		ok.performClick();
		Launcher.run(Duration.ZERO);
		// OK writes the task's third part, its response id.
		assertEquals("55", read("RespuestaTarea/Respuesta"));
		assertFalse(main.mostCurrent._paneltarea.getObject().isShown() || sounding());
		// The empty third part still updates the shown message.
		write("Tarea/Datos", "Ronda<>Vigile la salida<>"); // changed, with no response id
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("Vigile la salida", main.mostCurrent._lblmensajetarea.getText());
		write("Tarea", null);
		write("Tarea/Datos", "Aviso"); // added, with its type alone
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("Aviso", main.mostCurrent._lbtipotarea.getText());
	}

	@Test
	public void positionsGoToFirebaseWithTypeAndMediumOnceAfterAChange() throws Exception {
		online();
		starter._tipopatrulla = "Ronda";
		starter._mediousado = "Coche";
		starter._grabartipopatrullaymediousadodesdebasedatos();
		for (int i = 0; i < 2; i++) {
			Device.fix(40.41, -3.7, 0, 5);
			Launcher.run(Duration.ofSeconds(4));
		}
		Launcher.run(Duration.ofSeconds(8));
		String first = (String) read("Posicion/Datos");
		// The third field is 18 because the speed of 5 m/s × 3.6 = 18 km/h. The first upload after
		// setting type and medium adds "Ronda;Coche".
		assertTrue(first, first.matches("40\\.41;-3\\.7;18;\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d;\\d+;Ronda;Coche"));
		Launcher.run(Duration.ofSeconds(11));
		String next = (String) read("Posicion/Datos");
		// The next upload ends after the number field, without type and medium.
		assertTrue(next, next.matches("40\\.41;-3\\.7;18;[^;]+;\\d+"));
	}
}
