package ixdemex.telascica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import anywheresoftware.b4a.BA;

/** Does the host's part under Robolectric: a new process for each test, and running the services that the app starts. */
public class Host {
	private static final HashMap<String, ServiceController<? extends Service>> running = new HashMap<>();

	/** A new process: no module has its process BA yet. Gives a BA on the application, with the process globals set. */
	public static BA reset() {
		starter.processBA = null;
		tracker.processBA = null;
		main.processBA = null;
		postavke.processBA = null;
		running.clear();
		BA ba = new BA(RuntimeEnvironment.getApplication(), null, null, "ixdemex.telascica", "test");
		main.initializeProcessGlobals();
		return ba;
	}

	/** Runs each service that was started (creating it the first time), until none is left. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() throws ClassNotFoundException {
		Intent intent;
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

	/** Idles the main looper until the condition holds (work posted from other threads arrives meanwhile), at most 10 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
