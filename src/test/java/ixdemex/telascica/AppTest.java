/*
 * Runs the whole app under Robolectric against the local ApiServer through Host. Each test starts
 * from Host.reset and opens main as the launcher would. It then drives permission answers, GPS
 * fixes, clicks, alarms and service teardown, and checks the screens, notifications, alarms, the
 * settings file and the log that result.
 */
package ixdemex.telascica;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import anywheresoftware.b4a.BA;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BA ba;

	@Before
	public void setUp() {
		ba = Host.reset();
	}

	private String text(main m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void mainReadsSettingsAndTracksOncePermitted() throws Exception {
		main m = Host.open().get();
		// Reading the settings on the first start leaves a Telascica.stn that holds both keys,
		// while the credentials read from it stay empty.
		String settings = new String(Files.readAllBytes(new File(app.getFilesDir(), "Telascica.stn").toPath()), "UTF-8");
		assertTrue(settings.contains("Username=") && settings.contains("Password="));
		assertEquals("", starter._username + starter._password);
		// Before the grant, the log has No permission, and a fix logs no GPS_LocationChanged.
		assertTrue(Host.log().contains("No permission"));
		Host.fix(43.8869, 15.1729);
		assertFalse(Host.log().contains("GPS_LocationChanged"));
		assertEquals(ACCESS_FINE_LOCATION, shadowOf(m).getLastRequestedPermission().requestedPermissions[0]);
		// The grant is set both in the shadow application and in the result handed to main; the
		// result makes main start tracker, which runStartedServices then creates.
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		m.onRequestPermissionsResult(1, new String[] {ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
		Host.runStartedServices();
		Notification n = shadowOf((tracker) Host.running.get(tracker.class.getName()).get()).getLastForegroundNotification();
		assertEquals("Telaščica", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("...", n.extras.getString(Notification.EXTRA_TEXT));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		// The next alarm is about 30 minutes (30 × 60000 ms) ahead, with 5 s of slack for the time
		// the test takes.
		assertEquals(System.currentTimeMillis() + 30 * 60000, alarm.getTriggerAtMs(), 5000);
		Host.fix(43.8869, 15.1729);
		assertEquals("43.8869, 15.1729", text(m, R.id.lblPosition));
		// A fix 0.00001° further north, about 1.1 m away, leaves the label as it was.
		Host.fix(43.88691, 15.1729);
		assertEquals("43.8869, 15.1729", text(m, R.id.lblPosition));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder().addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30, 10, 20, true, true, true, false, 0, false, 0).build());
		Host.idleUntil(() -> Host.log().contains("Satellites: 1"));
		assertTrue(Host.log().contains("Satellites: 1"));
	}

	@Test
	public void postavkeStoresTheCredentialsEncrypted() throws Exception {
		main m = Host.open().get();
		m.findViewById(R.id.btnPostavke).performClick();
		postavke p = Robolectric.buildActivity(postavke.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((TextView) p.findViewById(R.id.txtUsername)).setText("ivana");
		((TextView) p.findViewById(R.id.txtPassword)).setText("Kornati2024");
		p.findViewById(R.id.btnSave).performClick();
		assertTrue(p.isFinishing());
		File f = new File(app.getFilesDir(), "Telascica.stn");
		String file = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// The file contains neither the username nor the start of the password, yet reading it
		// back restores both exactly.
		assertFalse(file.contains("ivana") || file.contains("Kornati"));
		starter._username = starter._password = "";
		common._settingsread(ba);
		assertEquals("ivana", starter._username);
		assertEquals("Kornati2024", starter._password);
		// Removing the Username line, newline included, gives an empty username while the password
		// still decodes, so each entry is read on its own.
		Files.write(f.toPath(), file.replaceAll("Username=.*\n", "").getBytes("UTF-8"));
		common._settingsread(ba);
		assertEquals("", starter._username);
		assertEquals("Kornati2024", starter._password);
	}

	@Test
	public void inTheBackgroundANearPointIsNotifiedOnTheNextFix() throws Exception {
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		ActivityController<main> m = Host.open();
		// main stays in the background for the rest of the test. The credentials are set straight
		// into starter's globals so that the server accepts tracker's calls.
		m.pause();
		starter._username = "ivana";
		starter._password = "Kornati2024";
		Host.fix(43.8869, 15.1729);
		Host.idleUntil(() -> tracker._points.getSize() > 0);
		Host.fix(43.8879, 15.1729); // within 5 s
		// Moving the last update time back 6 s puts the next fix past the 5 s spacing.
		tracker._lastupdatetime -= 6000;
		Host.fix(43.88692, 15.1729); // within 5 m
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count stays at one, so neither the fix within 5 s nor the one within 5 m added a
		// notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// This fix is 0.001° north of the first, about 111 m. It is expected to post notification
		// 1 with the point's title, record the point's ID 1 and open main when tapped.
		Host.fix(43.8879, 15.1729);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Jezero Mir", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, starter._notificationpointfk);
		assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		m.resume();
		assertEquals("Jezero Mir", text(m.get(), R.id.lblPoint));
	}

	@Test
	public void theScheduleRestartsTrackerAndDestroyStopsIt() throws Exception {
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		Host.open();
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the alarm's PendingIntent must start tracker again. open already drained the
		// earlier starts, so the next started service comes from the alarm.
		am.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(tracker.class.getName(), started.getComponent().getClassName());
		// Destroying tracker must cancel its alarm, release its wake lock and stop the location
		// updates, so a later fix is not logged.
		Host.running.get(tracker.class.getName()).destroy();
		assertTrue(am.getScheduledAlarms().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Host.fix(43.8869, 15.1729);
		assertFalse(Host.log().contains("GPS_LocationChanged"));
	}

	@Test
	public void anUncaughtExceptionPassesApplicationErrorOnToTheHandlerBefore() throws Exception {
		Throwable[] seen = new Throwable[1];
		Thread.UncaughtExceptionHandler before = (t, e) -> seen[0] = e;
		Thread.setDefaultUncaughtExceptionHandler(before);
		Host.open();
		// Opening the app must install its own default handler, and an exception on another thread
		// must still reach the handler set before, with its original class.
		assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
		Thread t = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		t.start();
		t.join();
		assertSame(IllegalStateException.class, seen[0].getClass());
	}
}
