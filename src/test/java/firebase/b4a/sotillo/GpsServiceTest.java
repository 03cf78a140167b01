/*
 * Drives the GPS service under Robolectric. Each test starts the app with a saved registration
 * line, feeds fixes, satellite status and network state through Device, moves time with
 * Launcher.run, and then checks the service's static fields, main's views, Android shadows and the
 * Firebase database. The asset helper must run before Launcher.start, because its file-descriptor
 * transform takes effect only when the app later sets its players' data sources.
 */
package firebase.b4a.sotillo;

import static b4a.example.SingleLedTest.led;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import anywheresoftware.b4a.keywords.DateTime;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
	/** A fix 5 s after the last one (the service asks for one every 4 s). */
	static void fix(double altitude, float speed) throws Exception {
		Launcher.run(Duration.ofSeconds(5));
		Device.fix(40.4, -3.7, altitude, speed);
	}

	/** Data sources that name the first bytes their file descriptor reads, to compare with an asset's. */
	static DataSource asset(String name) throws IOException {
		// The transform is static and replaces any earlier one, so every file descriptor later
		// given to a media player becomes the text of its first 64 bytes from the given offset.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			// A short read leaves the rest of the buffer zero, which matches the padding
			// Arrays.copyOf gives a short asset below.
			ByteBuffer b = ByteBuffer.allocate(64);
			try {
				new FileInputStream(fd).getChannel().read(b, offset);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return Arrays.toString(b.array());
		});
		// The path is relative, so the tests must run from the project folder; DataSource objects
		// built from equal strings compare equal in the assertions.
		return DataSource.toDataSource(Arrays.toString(Arrays.copyOf(Files.readAllBytes(Paths.get("src/main/assets", name)), 64)));
	}

	@Test
	public void foregroundServiceWithWakeLockReschedulesItselfAndStops() throws Exception {
		// GPS is off before start, so start-up must show the enable-GPS toast and open location
		// settings, both checked below.
		shadowOf(Device.locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Launcher.start("IMEI123<>10<>NIF9");
		ShadowService s = shadowOf(gps.mostCurrent);
		Notification n = s.getLastForegroundNotification();
		assertEquals(1, s.getLastForegroundNotificationId());
		assertEquals("Localizador Gps", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Localizador POL para Android", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(4000, shadowOf(Device.locations()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(ShadowToast.showedToast("Por favor, active el dispositivo GPS"));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Launcher.others.get(0).getAction());

		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		Launcher.run(Duration.ofSeconds(30));
		// The alarm is fired by hand after 30 s, and the zero-length run lets the service handle
		// it.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Launcher.run(Duration.ZERO);
		// The service re-arms itself for 60000 ms after handling the alarm, so no clock time may
		// pass between that and this check.
		assertEquals(DateTime.getNow() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);

		// Destroying the service must undo start-up: leave the foreground, drop every location
		// listener and show the stop toast.
		Launcher.services.get(gps.class).destroy();
		assertTrue(s.isForegroundStopped());
		assertTrue(shadowOf(Device.locations()).getLocationUpdateListeners().isEmpty());
		assertEquals("Servicio GPSPOL Detenido", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fixesAfterTheFirstAndSatellitesInFixReachTheService() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		Device.satellites(true);
		assertTrue(gps._hayseñalgps);
		Device.satellites(false);
		assertFalse(gps._hayseñalgps);
		// The first fix is not stored, so latitude stays 0; the second, 5 s later, fills all four
		// fields.
		fix(612.4, 5);
		assertEquals(0, gps._latitud, 0);
		fix(612.4, 5);
		assertEquals("40.4 -3.7 612.4 5.0", gps._latitud + " " + gps._longitud + " " + gps._altitud + " " + gps._velocidadactual);
		// Speed 0.4 is stored as 0 while 5 is kept, so the cutoff lies somewhere between them.
		fix(612.4, 0.4f);
		assertEquals(0, gps._velocidadactual, 0);
	}

	@Test
	public void everyLatencyAPositionIsSentCountedAndShown() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		main m = main.mostCurrent;
		assertEquals("R", led(m._singleledinternet));
		Device.network(NetworkInfo.State.CONNECTED);
		Device.satellites(true);
		fix(612.4, 5);
		fix(612.4, 5);
		// Starting the counter at 999 checks the thousands separator: one more send must read
		// "1.000 envíos".
		gps._numenvios = 999;
		// 11 s is just past the latency of 10, so exactly one position goes out.
		Launcher.run(Duration.ofSeconds(11));
		assertEquals("1.000 envíos", m._lblnumenvios.getText());
		assertEquals("562", m._btnaltitud.getText());
		// A speed of 5 m/s shows as 5 × 3.6 = 18 km/h, the same 18 found in the stored record
		// below.
		assertEquals("18", m._btnvedmed.getText());
		assertEquals("GG", led(m._singleledgps) + led(m._singleledinternet));
		Object[] sent = new Object[1];
		FirebaseDatabase.getInstance().getReference("Localizadores/NIF9/IMEI123/Posicion/Datos").addListenerForSingleValueEvent(new ValueEventListener() {
			public void onDataChange(DataSnapshot d) {
				sent[0] = d.getValue();
			}

			public void onCancelled(DatabaseError e) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The record starts with latitude, longitude and speed in km/h, separated by semicolons.
		assertTrue((String) sent[0], ((String) sent[0]).startsWith("40.4;-3.7;18;"));
		ShadowMediaPlayer send = shadowOf(gps._snd2.getObject());
		assertEquals(ShadowMediaPlayer.State.PREPARED, send.getState());

		m._chksonidoenviar.getObject().performClick();
		// 5 s after the last send is short of the latency, so the count stays at 1000; 6 s more
		// gives send 1001, with the sound played to the end.
		Launcher.run(Duration.ofSeconds(5));
		assertEquals(1000, gps._numenvios);
		Launcher.run(Duration.ofSeconds(6));
		assertEquals(1001, gps._numenvios);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, send.getState());

		fix(0, 5);
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("0", m._btnaltitud.getText());
		Device.satellites(false);
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("R", led(m._singleledgps));
		Device.satellites(true);
		Device.satellites();
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("R", led(m._singleledgps));
	}

	@Test
	public void alarmLoopsUntilStoppedAndSendSoundIsQuiet() throws Exception {
		DataSource send2 = asset("send2.wav"), sound1 = asset("sound1.wav");
		Launcher.start("IMEI123<>10<>NIF9");
		ShadowMediaPlayer send = shadowOf(gps._snd2.getObject());
		assertEquals(send2, send.getDataSource());
		assertEquals(0.2f, send.getLeftVolume(), 0);
		assertEquals(0.2f, send.getRightVolume(), 0);
		assertFalse(gps._snd2.getObject().isLooping());

		// A task written under Tarea/Datos starts the looping alarm within 2 s.
		FirebaseDatabase.getInstance().getReference("Localizadores/NIF9/IMEI123/Tarea/Datos").setValue("Aviso<>Hola<>7");
		Launcher.run(Duration.ofSeconds(2));
		ShadowMediaPlayer alarm = shadowOf(starter._snd.getObject());
		assertEquals(sound1, alarm.getDataSource());
		assertTrue(starter._snd.getObject().isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, alarm.getState());
		// Confirming the task releases the alarm player, hence the END state.
		Launcher.top().get().getWindow().getDecorView().findViewWithTag("btnOkTarea").performClick();
		assertEquals(ShadowMediaPlayer.State.END, alarm.getState());
	}
}
