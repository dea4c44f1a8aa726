// Stand-in for B4A's runtime: the GPS library, on Android's LocationManager.
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class GPS {
	private String eventName;
	private LocationListener listener;
	private GnssStatus.Callback status;

	public void Initialize(String eventName) {
		this.eventName = eventName.toLowerCase(Locale.ROOT);
	}

	/** Raises <name>_LocationChanged with each fix and <name>_GpsStatus with the list of satellites (their ids). */
	public void Start(BA ba, long minimumTime, float minimumDistance) {
		listener = location -> {
			LocationWrapper w = new LocationWrapper();
			w.setObject(location);
			ba.raiseEvent(this, eventName + "_locationchanged", w);
		};
		status = new GnssStatus.Callback() {
			@Override
			public void onSatelliteStatusChanged(GnssStatus gnss) {
				List satellites = new List();
				satellites.Initialize();
				for (int i = 0; i < gnss.getSatelliteCount(); i++)
					satellites.Add(gnss.getSvid(i));
				// This stub lists plain integer satellite ids; B4A's GPS library passes
				// GPSSatellite objects in this event. This stub never raises its UserEnabled or
				// NMEA events.
				ba.raiseEvent(GPS.this, eventName + "_gpsstatus", satellites);
			}
		};
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minimumTime, minimumDistance, listener, Looper.getMainLooper());
		manager().registerGnssStatusCallback(status, new Handler(Looper.getMainLooper()));
	}

	public void Stop() {
		if (listener != null) {
			manager().removeUpdates(listener);
			manager().unregisterGnssStatusCallback(status);
		}
		listener = null;
	}

	private static LocationManager manager() {
		return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
