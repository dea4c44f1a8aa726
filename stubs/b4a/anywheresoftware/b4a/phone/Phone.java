// Stand-in for B4A's runtime: the Phone library's members that this app calls, on Android's own API.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import anywheresoftware.b4a.BA;

public class Phone {
	private static final String[] STATES = {"DISCONNECTED", "CONNECTING", "CONNECTED", "SUSPENDED"};

	public String GetDataState() {
		int state = ((TelephonyManager) BA.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getDataState();
		return state > 0 && state < STATES.length ? STATES[state] : STATES[0];
	}

	/** A global setting, or "" where it isn't set. */
	public String GetSettings(String name) {
		String value = Settings.Global.getString(BA.applicationContext.getContentResolver(), name);
		return value == null ? "" : value;
	}

	public static class PhoneWakeState {
		private PowerManager.WakeLock partial;

		public void PartialLock(BA ba) {
			if (partial == null)
				partial = ((PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "B4A:partial");
			if (!partial.isHeld())
				partial.acquire();
		}

		public void ReleasePartialLock() {
			if (partial != null && partial.isHeld())
				partial.release();
		}
	}
}
