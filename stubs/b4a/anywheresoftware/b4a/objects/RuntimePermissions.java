// Stand-in for B4A's runtime: runtime permissions, on Android's own API.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
	public boolean Check(String permission) {
		return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Raises Activity_PermissionResult when granted, else asks the BA's activity. */
	public void CheckAndRequest(BA ba, String permission) {
		if (Check(permission))
			(ba.processBA == null ? ba : ba.processBA).raiseEvent(null, "activity_permissionresult", permission, true);
		else
			((Activity) ba.context).requestPermissions(new String[] {permission}, 1);
	}
}
