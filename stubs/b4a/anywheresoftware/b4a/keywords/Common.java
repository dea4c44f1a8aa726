// Stand-in for B4A's runtime: the keywords that this app calls, on Android's own API.
package anywheresoftware.b4a.keywords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.collections.Map;

public class Common {
	public static final boolean True = true, False = false;
	public static final Object Null = null;
	public static float Density = 1;
	public static final File File = new File();
	public static final DateTime DateTime = new DateTime();

	public static void LogImpl(String logId, String message, int color) {
		// logId and color are ignored, so only the message reaches Android's log, whereas B4A uses
		// the colour for the line in its IDE logs.
		Log.i("B4A", message);
	}

	public static B4AException LastException(BA ba) {
		B4AException e = new B4AException();
		e.setObject((ba.processBA == null ? ba : ba.processBA).getLastException());
		return e;
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) throws IOException {
		return new String(data, start, length, charset);
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static Map createMap(Object[] keysAndValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.Put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** Keeps the sub waiting until the event comes from the sender. */
	public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
		ba.waitingFor(event, sender, sub);
	}

	public static void CallSubDelayed(BA ba, Object module, String sub) {
		CallSubDelayed2(ba, module, sub, new Object[0]);
	}

	/** Later, on the main thread: resumes the sub that waits for this event from the argument, else calls the module's sub. */
	public static void CallSubDelayed2(BA ba, Object module, String sub, Object... args) {
		new Handler(Looper.getMainLooper()).post(() -> {
			BA target = BA.ofModule(module);
			// When the module has no processBA the call is dropped, whereas B4A's CallSubDelayed
			// first starts the service or activity that isn't running.
			if (target == null)
				return;
			BA.ResumableSub waiting = target.takeWaiting(sub, args.length > 0 ? args[0] : null);
			if (waiting == null) {
				target.raiseEvent(null, sub, args);
				return;
			}
			try {
				waiting.resume(target, args);
			} catch (Exception e) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
		});
	}

	public static boolean IsPaused(BA ba, Object module) {
		BA target = BA.ofModule(module);
		return target == null || target.isActivityPaused();
	}

	public static void StartService(BA ba, Object service) {
		BA.applicationContext.startService(new Intent(BA.applicationContext, (Class<?>) service));
	}

	public static void StartActivity(BA ba, Object activity) {
		BA.applicationContext.startActivity(new Intent(BA.applicationContext, (Class<?>) activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void StopService(BA ba, Object service) {
		BA.applicationContext.stopService(new Intent(BA.applicationContext, (Class<?>) service));
	}

	/** Schedules the service's receiver (module$module_BR) at the given time. */
	public static void StartServiceAt(BA ba, Object service, long time, boolean duringSleep) throws ClassNotFoundException {
		alarms().set(duringSleep ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, receiver((Class<?>) service));
	}

	public static void CancelScheduledService(BA ba, Object service) throws ClassNotFoundException {
		alarms().cancel(receiver((Class<?>) service));
	}

	private static AlarmManager alarms() {
		return (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent receiver(Class<?> service) throws ClassNotFoundException {
		Class<?> br = Class.forName(service.getName() + "$" + service.getSimpleName() + "_BR");
		return PendingIntent.getBroadcast(BA.applicationContext, 0, new Intent(BA.applicationContext, br),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static class File {
		public String getDirInternal() {
			return BA.applicationContext.getFilesDir().toString();
		}

		public boolean Exists(String dir, String name) {
			return new java.io.File(dir, name).exists();
		}

		public void MakeDir(String parent, String dir) {
			new java.io.File(parent, dir).mkdirs();
		}

		/** A plain key=value file, a line each. */
		public Map ReadMap(String dir, String name) throws IOException {
			Map m = new Map();
			m.Initialize();
			for (String line : Files.readAllLines(new java.io.File(dir, name).toPath(), StandardCharsets.UTF_8)) {
				// Each line is split at its first '=' with no unescaping and no comment lines,
				// whereas B4A's ReadMap and WriteMap use the Java properties file format.
				int eq = line.indexOf('=');
				if (eq > 0)
					m.Put(line.substring(0, eq), line.substring(eq + 1));
			}
			return m;
		}

		public void WriteMap(String dir, String name, Map map) throws IOException {
			ArrayList<String> lines = new ArrayList<>();
			for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
				lines.add(e.getKey() + "=" + e.getValue());
			Files.write(new java.io.File(dir, name).toPath(), lines, StandardCharsets.UTF_8);
		}
	}

	public static class DateTime {
		public static final long TicksPerSecond = 1000, TicksPerMinute = 60 * TicksPerSecond;

		public long getNow() {
			return System.currentTimeMillis();
		}
	}
}
