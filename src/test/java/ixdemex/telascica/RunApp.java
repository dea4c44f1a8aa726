/*
 * Runs one scripted session of the app and prints what it shows instead of asserting. It grants
 * the permission, waits for the translations and saves the credentials through the settings
 * screen. It then replays a file of fixes, first in the foreground and then in the background, and
 * prints the screen, the notifications, the translations and the log. The system properties
 * language, username, password and fixes override the defaults.
 */
package ixdemex.telascica;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start in its host, Robolectric (kept out of mvn test): see the README. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	private static void show(main m) {
		System.out.println("main: " + ((TextView) m.findViewById(R.id.lblPosition)).getText() + " | " + ((TextView) m.findViewById(R.id.lblPoint)).getText());
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.reset();
		Locale.setDefault(new Locale(System.getProperty("language", "hr")));
		ActivityController<main> m = Host.open();
		// The grant path runs only if main asked for the permission.
		if (shadowOf(m.get()).getLastRequestedPermission() != null) {
			shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
			m.get().onRequestPermissionsResult(1, new String[] {ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
			Host.runStartedServices();
		}
		// Waits for the translations so the rest of the run sees them; the wait gives up after
		// Host.idleUntil's 10 s even if none came.
		Host.idleUntil(() -> starter._translates.getSize() > 0);
		m.get().findViewById(R.id.btnPostavke).performClick();
		postavke p = Robolectric.buildActivity(postavke.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((TextView) p.findViewById(R.id.txtUsername)).setText(System.getProperty("username", "ivana"));
		((TextView) p.findViewById(R.id.txtPassword)).setText(System.getProperty("password", "Kornati2024"));
		p.findViewById(R.id.btnSave).performClick();
		List<String> fixes = Files.readAllLines(Paths.get(System.getProperty("fixes", "stubs/api/fixes.txt")));
		for (int phase = 0; phase < 2; phase++) {
			for (String fix : fixes) {
				// Each line holds a latitude and then a longitude, separated by whitespace.
				String[] f = fix.trim().split("\\s+");
				Host.fix(Double.parseDouble(f[0]), Double.parseDouble(f[1]));
				// In phase 0 the wait ends as soon as the clock moves past now. In phase 1 each
				// fix waits 5.1 s (5100 × 1), so consecutive background fixes are more than 5 s
				// apart.
				long next = System.currentTimeMillis() + 5100 * phase;
				Host.idleUntil(() -> System.currentTimeMillis() > next);
				if (phase == 0)
					show(m.get());
			}
			m.pause(); // then with main in the background, more than 5 s apart
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
		m.resume();
		show(m.get());
		System.out.println("Translates: " + starter._translates);
		System.out.println("log:\n" + Host.log());
	}
}
