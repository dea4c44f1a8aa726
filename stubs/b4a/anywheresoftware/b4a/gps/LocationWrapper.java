// Stand-in for B4A's runtime: the Location wrapper of the GPS library.
package anywheresoftware.b4a.gps;

import android.location.Location;

import anywheresoftware.b4a.AbsObjectWrapper;

public class LocationWrapper extends AbsObjectWrapper<Location> {
	public void Initialize() {
		setObject(new Location(""));
	}

	public double getLatitude() {
		return getObject().getLatitude();
	}

	public double getLongitude() {
		return getObject().getLongitude();
	}

	/** Metres to the other location. */
	public float DistanceTo(Location other) {
		return getObject().distanceTo(other);
	}
}
