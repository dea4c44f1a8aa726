/*
 * Every test calls reset first and usually open next. Services run only through
 * runStartedServices, which keeps their controllers in running, so each service is created once
 * per test and can be destroyed through its controller. fix and idleUntil both idle the main
 * looper, where the app's callbacks and results posted from other threads run.
 */
package ixdemex.telascica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import anywheresoftware.b4a.BA;
import webapi.ApiServer;

/** Does the host's part under Robolectric: a new process for each test, and running the services that the app starts. */
public class Host {
	/**
	 * Keyed by service class name, so a second start of the same service reuses the controller and
	 * only runs onStartCommand again.
	 */
	static final HashMap<String, ServiceController<? extends Service>> running = new HashMap<>();
	/**
	 * This is static and is started only when null, so one server on a free port (port 0) serves
	 * every test in the JVM.
	 */
	static ApiServer server;

	/** A new process: no module has its process BA yet. Gives a BA on the application, with the process globals set and ServerAddress at the web API's stand-in. */
	public static BA reset() {
		// Nulling the static process BAs makes the next create take its first-time path again.
		starter.processBA = null;
		tracker.processBA = null;
		main.processBA = null;
		postavke.processBA = null;
		running.clear();
		BA ba = new BA(RuntimeEnvironment.getApplication(), null, null, "ixdemex.telascica", "test");
		// The globals are set up again only if BA.applicationContext differs from the last call's.
		main.initializeProcessGlobals();
		if (server == null)
			server = ApiServer.start(0);
		starter._serveraddress = server.address();
		return ba;
	}

	/** Runs each service that was started (creating it the first time), until none is left. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Intent intent;
		// Services started while another one runs its start command are queued too and are picked
		// up by this same loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = running.get(name);
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				running.put(name, c);
			}
			c.withIntent(intent).startCommand(0, 0);
		}
	}

	/** Starts the app as its launcher does: opens main, then runs the services that it starts. */
	public static ActivityController<main> open() throws ClassNotFoundException {
		ActivityController<main> m = Robolectric.buildActivity(main.class).setup();
		runStartedServices();
		return m;
	}

	public static Location at(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	/** A GPS fix, delivered. */
	public static void fix(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(at(latitude, longitude));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's log. */
	public static String log() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	/** Idles the main looper until the condition holds (work posted from other threads arrives meanwhile), at most 10 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The loop runs at most 1000 rounds of idle plus a 10 ms sleep. The last idle runs even
		// when the condition holds at once, so work posted just then is done; a wait that times
		// out returns silently, and the caller's assert then fails.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
