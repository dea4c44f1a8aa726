// Stand-in for B4A's runtime: the members of BA that this app calls, on Android's own API.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
	public static Context applicationContext;
	public final Context context;
	/** The process BA of an activity's BA; null on a process BA. */
	public final BA processBA;
	public Service service;
	public final HashMap<String, Method> htSubs = new HashMap<>();
	private boolean activityPaused = true;
	private Exception lastException;
	/** Resumable subs in Wait For: {event, sender, sub}. */
	private final ArrayList<Object[]> waiting = new ArrayList<>();

	public BA(Context context, Object layout, BA processBA, String packageName, String className) {
		applicationContext = context.getApplicationContext();
		this.context = context;
		this.processBA = processBA;
		anywheresoftware.b4a.keywords.Common.Density = context.getResources().getDisplayMetrics().density;
	}

	/** There is no B4A debugger shell here. */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		// Always false in this stub, whereas B4A's own check is true when the app runs in its
		// rapid debug mode.
		return false;
	}

	/** Maps each static _name method of the module to "name". */
	public void loadHtSubs(Class<?> module) {
		for (Method m : module.getDeclaredMethods())
			if (Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1), m);
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/**
	 * allowDuringPause is ignored, so the sub runs even while the activity is paused; B4A's
	 * raiseEvent2 skips the event in that case unless the argument is true.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		Method m = htSubs.get(event.toLowerCase(Locale.ROOT));
		if (m == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found.");
			return null;
		}
		try {
			return m.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the module's sub of the hook's name, when it has one. */
	public boolean runHook(String hook, Object target, Object[] args) {
		return Boolean.TRUE.equals(raiseEvent(target, hook, args == null ? new Object[0] : args));
	}

	public void setActivityPaused(boolean paused) {
		activityPaused = paused;
	}

	public boolean isActivityPaused() {
		return activityPaused;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	public void waitingFor(String event, Object sender, ResumableSub sub) {
		waiting.add(new Object[] {event.toLowerCase(Locale.ROOT), sender, sub});
	}

	/** Takes the sub that waits for the event from the sender, or gives null. */
	public ResumableSub takeWaiting(String event, Object sender) {
		for (int i = 0; i < waiting.size(); i++) {
			Object[] w = waiting.get(i);
			if (w[0].equals(event.toLowerCase(Locale.ROOT)) && w[1] == sender)
				return (ResumableSub) waiting.remove(i)[2];
		}
		return null;
	}

	/** The static processBA of a module class, or null. */
	public static BA ofModule(Object module) {
		try {
			Field f = ((Class<?>) module).getField("processBA");
			return (BA) f.get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public static void LogInfo(String text) {
		Log.i("B4A", text);
	}

	public static String NumberToString(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	public static String NumberToString(long value) {
		return Long.toString(value);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	public static long ObjectToLongNumber(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(String.valueOf(o));
	}

	public static CharSequence ObjectToCharSequence(Object o) {
		return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
	}

	/** "[Field=value, ...]" of a Type's public fields. */
	public static String TypeToString(Object o, boolean full) {
		StringBuilder sb = new StringBuilder("[");
		for (Field f : o.getClass().getFields()) {
			if (sb.length() > 1)
				sb.append(", ");
			try {
				sb.append(f.getName()).append('=').append(f.get(o));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.append(']').toString();
	}

	public abstract static class ResumableSub {
		public int state;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	public interface IterableList {
		int getSize();

		Object Get(int index);
	}
}
