/*
 * This is the app's start screen: it shows the last position and the last notified point, and it
 * opens the settings screen. On the first create, onCreate builds the process BA and the process
 * globals, binds the views and raises activity_create. activity_create reads the stored settings
 * and asks for fine location, and a granted answer starts tracker. activity_resume copies
 * starter's notified point title into lblPoint, and _positiononmap writes a fix into lblPosition.
 */
package ixdemex.telascica;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class main extends Activity {
	public static main mostCurrent;
	public static BA processBA;
	BA activityBA;
	/**
	 * Holds the application context that the globals were last set up for. It is compared by
	 * identity and is not cleared along with processBA.
	 */
	private static Object processGlobalsOf;

	public static Class<?> getObject() {
		return main.class;
	}

	/** Runs each module's Process_Globals once per process. */
	public static void initializeProcessGlobals() {
		// The globals are set up again only when BA.applicationContext is a different object from
		// the one at the last run.
		if (processGlobalsOf == BA.applicationContext)
			return;
		processGlobalsOf = BA.applicationContext;
		try {
			main._process_globals();
			starter._process_globals();
			common._process_globals();
			tracker._process_globals();
			httputils2service._process_globals();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		// processBA is static, so only the first create in a process takes this branch, or the
		// first create after Host.reset nulls it; that create also passes true to activity_create.
		final boolean firstTime = processBA == null;
		if (firstTime) {
			processBA = new BA(this.getApplicationContext(), null, null, "ixdemex.telascica", "ixdemex.telascica.main");
			processBA.loadHtSubs(this.getClass());
			initializeProcessGlobals();
		}
		activityBA = new BA(this, null, processBA, "ixdemex.telascica", "ixdemex.telascica.main");
		setContentView(R.layout.main);
		_lblposition = findViewById(R.id.lblPosition);
		_lblpoint = findViewById(R.id.lblPoint);
		_btnpostavke = findViewById(R.id.btnPostavke);
		_btnpostavke.setOnClickListener(v -> processBA.raiseEvent(v, "btnpostavke_click"));
		// Activity_Create runs once the Starter has run; it is started here when it hasn't
		if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false))
			processBA.raiseEvent(null, "activity_create", firstTime);
		else
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
					processBA.raiseEvent(null, "activity_create", firstTime);
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
	}

	@Override
	public void onResume() {
		super.onResume();
		mostCurrent = this;
		processBA.setActivityPaused(false);
		processBA.raiseEvent(null, "activity_resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		processBA.setActivityPaused(true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first permission is reported, and an empty grantResults counts as denied.
		processBA.raiseEvent(null, "activity_permissionresult", permissions[0], grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
	}
public static anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
public TextView _lblposition = null;
public TextView _lblpoint = null;
public Button _btnpostavke = null;
/**
 * _postavke, _starter, _tracker and _common are never assigned here and stay null. Members reached
 * through them, such as common._settingsread, which the tests call on the class, are static, so
 * Java resolves the access by the declared type and never dereferences the null.
 */
public ixdemex.telascica.postavke _postavke = null;
public ixdemex.telascica.starter _starter = null;
public ixdemex.telascica.tracker _tracker = null;
public ixdemex.telascica.common _common = null;
public static String  _process_globals() throws Exception{
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
return "";
}
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._common._settingsread(mostCurrent.activityBA);
// The answer comes back through onRequestPermissionsResult as activity_permissionresult; nothing
// here waits for it.
_rp.CheckAndRequest(mostCurrent.activityBA,"android.permission.ACCESS_FINE_LOCATION");
return "";
}
public static String  _activity_permissionresult(String _permission,boolean _result) throws Exception{
if (_result) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(mostCurrent._tracker.getObject()));}
return "";
}
public static String  _activity_resume() throws Exception{
// An empty title leaves whatever lblPoint already shows.
if ((mostCurrent._starter._notificationpointtitle).equals("") == false) { 
mostCurrent._lblpoint.setText(BA.ObjectToCharSequence(mostCurrent._starter._notificationpointtitle));}
return "";
}
public static String  _btnpostavke_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,(Object)(mostCurrent._postavke.getObject()));
return "";
}
// No map library here: the position is shown as latitude and longitude.
public static String  _positiononmap(anywheresoftware.b4a.gps.LocationWrapper _location) throws Exception{
// For example, a fix at 43.8869, 15.1729 shows as "43.8869, 15.1729".
mostCurrent._lblposition.setText(BA.ObjectToCharSequence(BA.NumberToString(_location.getLatitude())+", "+BA.NumberToString(_location.getLongitude())));
return "";
}
}
