// Stand-in for B4A's runtime: the service helper that this app's services call, on Android's own API.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	private final Service service;
	/**
	 * Only stored, never read here, whereas B4A's services use this mode to decide when to start
	 * themselves in the foreground.
	 */
	public int AutomaticForegroundMode;

	public ServiceHelper(Service service) {
		this.service = service;
	}

	/** Once per process: an uncaught exception goes to the Starter's Application_Error, then on unless it returns False. */
	public static void init() {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		if (before instanceof ErrorHandler)
			return;
		Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(before));
	}

	public void StartForeground(int id, Notification notification) {
		service.startForeground(id, notification);
	}

	public void StopForeground(int id) {
		service.stopForeground(true);
	}

	/** No foreground is put on automatically here: leaves the foreground. */
	public void StopAutomaticForeground() {
		service.stopForeground(true);
	}

	static class ErrorHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler before;

		ErrorHandler(Thread.UncaughtExceptionHandler before) {
			this.before = before;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable error) {
			Object passOn = true;
			try {
				BA starter = BA.ofModule(Class.forName(BA.applicationContext.getPackageName() + ".starter"));
				B4AException e = new B4AException();
				e.setObject(error instanceof Exception ? (Exception) error : new Exception(error));
				if (starter != null)
					passOn = starter.raiseEvent(null, "application_error", e, Log.getStackTraceString(error));
			} catch (Throwable t) {
				Log.e("B4A", "Application_Error", t);
			}
			if (!Boolean.FALSE.equals(passOn) && before != null)
				before.uncaughtException(thread, error);
		}
	}

	/** The Starter service runs before every other part of the process. */
	public static class StarterHelper {
		private static Context starterRanIn;
		private static final ArrayList<Runnable> waitForLayouts = new ArrayList<>();

		private static boolean starterRan() {
			return starterRanIn != null && starterRanIn == BA.applicationContext;
		}

		/** Starts the Starter when it hasn't run yet and gives false. */
		public static boolean startFromServiceCreate(BA ba, boolean keepAlive) {
			if (starterRan())
				return true;
			String pkg = BA.applicationContext.getPackageName();
			BA.applicationContext.startService(new Intent().setClassName(pkg, pkg + ".starter"));
			return false;
		}

		/** Runs the start now when the Starter has run, else gives false. */
		public static boolean onStartCommand(BA ba, Runnable start) {
			if (!starterRan())
				return false;
			start.run();
			return true;
		}

		public static void addWaitForLayout(Runnable r) {
			waitForLayouts.add(r);
		}

		public static void removeWaitForLayout() {
			waitForLayouts.remove(0);
		}

		/** The Starter has run: runs what waited for it; each one removes itself. */
		public static void runWaitForLayouts() {
			starterRanIn = BA.applicationContext;
			while (!waitForLayouts.isEmpty())
				waitForLayouts.get(0).run();
		}

		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper helper, BA ba) {
			IntentWrapper iw = new IntentWrapper();
			Intent inner = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent");
			iw.setObject(inner != null ? inner : intent);
			return iw;
		}

		public static void startServiceFromReceiver(Context context, Intent intent, boolean starter, Class<?> ba) {
			context.startService(intent);
		}
	}
}
