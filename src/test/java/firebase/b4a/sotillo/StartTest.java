/*
 * Checks start-up both ways. With a saved registration line, the starter service is created before
 * main, which shows the saved IMEI and NIF, reports the battery level from a broadcast and starts
 * the GPS service; without one, the registration screen opens.
 */
package firebase.b4a.sotillo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void savedRegistrationShowsPrincipal() throws Exception {
		Launcher.start("IMEI123<>10<>NIF9");
		String log = ShadowLog.getLogsForTag("B4A").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
		// The joined B4A log is the failure message, so a wrong order shows the whole sequence.
		assertTrue(log, log.indexOf("Service (starter) Create") < log.indexOf("Activity (main) Create"));
		assertEquals("v.2022.01.20c.522", main.mostCurrent._lblversion.getText());
		assertEquals("IMEI123", main.mostCurrent._lblimei.getText());
		assertEquals("(NIF9)", main.mostCurrent._lblniftitular.getText());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		// The broadcast is handled during this run, before the label is read.
		Launcher.run(Duration.ZERO);
		assertEquals("Batería: (57%)", main.mostCurrent._lblbateria.getText());
		assertTrue(Launcher.services.containsKey(gps.class));
	}

	@Test
	public void withoutRegistrationOpensRegistrarGps() throws Exception {
		Launcher.start(null);
		assertTrue(Launcher.top().get() instanceof registrargps);
	}
}
