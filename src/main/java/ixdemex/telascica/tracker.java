/*
 * Runs a foreground service that tracks GPS position, reports it to a server while the main
 * activity is paused, and turns the server's reply into a notification. Starting the service posts
 * the foreground notification, schedules a restart and calls _track, which starts GPS only once
 * location permission is granted. Each fix reaches _gps_locationchanged. That method either
 * forwards the fix to main's PositionOnMap or, when the activity is paused, throttles it and calls
 * _setlocation. SetLocation sends the fix over HTTP, waits for the job, and parses the JSON reply
 * into a _point in the shared static list _points. A later qualifying fix shows that point as a
 * notification and clears the list.
 */
package ixdemex.telascica;

import android.app.Service;
import android.content.Intent;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.GPS;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.JSONParser;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.phone.Phone;

import b4a.example.dateutils;

public class tracker extends  Service {
private ServiceHelper _service;

/**
 * Holds one entry of the server's reply. ID, Title and Distance are read from the JSON keys of the
 * same names in SetLocation.
 */
public static class _point {
public boolean IsInitialized;
public long ID;
public String Title;
public double Distance;

@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}public void Initialize() {
IsInitialized = true;
ID = 0L;
Title = "";
Distance = 0.0;
	}

}
public Common __c = null;
public static RuntimePermissions _rp = null;
/**
 * Notification id, set to 1 in _process_globals. It is shared by the foreground notification and
 * the point notification, so a point notification replaces the foreground one's text.
 */
public static int _nid = 0;
public static GPS _gps = null;
public static boolean _tracking = false;
/**
 * Tick time of the last background upload. Starting at 0 lets the first background fix pass the
 * five-second check.
 */
public static long _lastupdatetime = 0L;
public static Phone.PhoneWakeState _lock = null;
public static LocationWrapper _lastlocation = null;
/**
 * At most one point is queued, because SetLocation adds only while the list is empty.
 */
public static List _points = null;
public dateutils _dateutils = null;
public main _main = null;
public postavke _postavke = null;
public starter _starter = null;
public common _common = null;
public xuiviewsutils _xuiviewsutils = null;
public httputils2service _httputils2service = null;
// Sends the current location to the server and queues the point it returns.
public static class ResumableSub_SetLocation extends BA.ResumableSub {
public ResumableSub_SetLocation(ixdemex.telascica.tracker parent,LocationWrapper _currentlocation) {
this.parent = parent;
this._currentlocation = _currentlocation;
}
ixdemex.telascica.tracker parent;
LocationWrapper _currentlocation;
httpjob _jobsl = null;
String _result = "";
String _pwdhash = "";
JSONParser _parser = null;
Map _row = null;
ixdemex.telascica.tracker._point _pt = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case is one step of the sub. Setting state then breaking loops to the next case, and
    // returning leaves the sub until the wait ends.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
_jobsl = new httpjob();
_result = "";
// Both credential headers are rebuilt for every request, from starter's username and the result of
// _md5 on starter's password.
_pwdhash = tracker.mostCurrent._common._md5(processBA,tracker.mostCurrent._starter._password);
_jobsl._initialize(processBA,"SetLocation",tracker.getObject());
_jobsl._download(tracker.mostCurrent._starter._serveraddress+"PApi/SetLocation?Longitude="+BA.NumberToString(_currentlocation.getLongitude())+"&Latitude="+BA.NumberToString(_currentlocation.getLatitude()));
_jobsl._getrequest().SetHeader("X-Usn",tracker.mostCurrent._starter._username);
_jobsl._getrequest().SetHeader("X-Pwd",_pwdhash);
// WaitFor returns at once and resume exits with state 15. The caller therefore goes on before the
// reply is in _points, and resume runs again with the finished job in result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, _jobsl);
this.state = 15;
return;
case 15:
this.state = 1;
_jobsl = (httpjob) result[0];
;
if (true) break;

case 1:
// A failed job jumps straight to state 14, skipping parsing but still releasing the job.
this.state = 14;
if (_jobsl._success) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_result = _jobsl._getstring();
if (true) break;

case 4:
this.state = 13;
// A reply containing "Unauthorized" takes the empty path through state 6, so nothing is queued.
if (_result.contains("Unauthorized")) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
this.state = 13;
if (true) break;

case 8:
this.state = 9;
if (true) break;

case 9:
this.state = 12;
// An empty reply or an already queued point skips parsing. For example, with one point still in
// the list, a new reply is dropped.
if ((_result.equals("")==false) && (tracker._points.getSize()==0)) { 
this.state = 11;
}if (true) break;

case 11:
this.state = 12;
anywheresoftware.b4a.keywords.Common.LogImpl("71966099",_result,0);
_parser = new JSONParser();
_parser.Initialize(_result);
_row = new Map();
// Only the first JSON object of the reply is read. The _point is not passed through Initialize, so
// its fields come only from the map.
_row = _parser.NextObject();
_pt = new ixdemex.telascica.tracker._point();
_pt.ID = BA.ObjectToLongNumber(_row.Get((Object)("ID")));
_pt.Title = BA.ObjectToString(_row.Get((Object)("Title")));
_pt.Distance = BA.ObjectToNumber(_row.Get((Object)("Distance")));
tracker._points.Add((Object)(_pt));
 if (true) break;

case 12:
this.state = 13;
;
 if (true) break;

case 13:
this.state = 14;
;
 if (true) break;

case 14:
// Every path ends here, so the job is always released and SetLocation_Complete is always raised,
// whether or not a point was added.
this.state = -1;
;
_jobsl._release();
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,tracker.getObject(),"SetLocation_Complete");
if (true) return;
}
}
}
}
public static Class<?> getObject() {
		return tracker.class;
	}
	static tracker mostCurrent;
    public static BA processBA;

	@Override
	public void onCreate() {
		super.onCreate();
  mostCurrent = this;
		if (processBA == null) {
			// processBA is created once per process. Later service instances reuse it and only
			// build a new ServiceHelper.
			processBA = new BA(this, null, null, "ixdemex.telascica", "ixdemex.telascica.tracker");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Runs main's initializeProcessGlobals through reflection, so static fields such
                // as _points and _gps exist before any event runs. A failure here aborts service
                // creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "ixdemex.telascica.tracker", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When the starter helper defers creation, service_create is not raised here.
        // onStartCommand raises it instead, just before handleStart.
        if (!false && ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false) == false) {
				
        }
		else {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (tracker) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	if (true && ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (tracker) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system does not restart the service after killing it. The restart scheduled in
		// _service_start covers that case.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (tracker) Start **");
    	// The Intent is wrapped and passed only when service_start declares a parameter.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        BA.LogInfo("** Service (tracker) Destroy **");
    	// service_destroy is raised before mostCurrent is cleared, because _service_destroy reads
    	// mostCurrent._service.
    	processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public static class tracker_BR extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        BA.LogInfo("** Receiver (tracker) OnReceive **");
        // Forwards the received broadcast inside the b4a_internal_intent extra and starts this
        // service with it.
        android.content.Intent in = new android.content.Intent(context, tracker.class);
        if (intent != null)
            in.putExtra("b4a_internal_intent", intent);
        ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
    }

}
/**
 * Builds a high-importance notification with a fixed title and the given message. Tapping it opens
 * main.
 */
public static anywheresoftware.b4a.objects.NotificationWrapper  _createnotification(String _message) throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
_n = new anywheresoftware.b4a.objects.NotificationWrapper();
_n.Initialize2(android.app.NotificationManager.IMPORTANCE_HIGH);
_n.setIcon("icon");
_n.SetInfoNew(processBA,BA.ObjectToCharSequence("Telaščica"),BA.ObjectToCharSequence(_message),(Object)(mostCurrent._main.getObject()));
return _n;
}
public static String  _gps_gpsstatus(anywheresoftware.b4a.objects.collections.List _satellites) throws Exception{
// Only logs the satellite count and has no effect on tracking.
anywheresoftware.b4a.keywords.Common.LogImpl("71769474","Satellites: "+BA.NumberToString(_satellites.getSize()),0);
return "";
}
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("71703937","GPS_LocationChanged",0);
if (_lastlocation.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_lastlocation.Initialize();};
// In the background, send the location to the server at most every 5 seconds
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,mostCurrent._main.getObject())) { 
// For example, a fix 6 seconds after the last upload and 7 m from _lastlocation is sent. A fix
// after only 4 seconds is ignored, whatever its distance.
if (anywheresoftware.b4a.keywords.Common.DateTime.getNow()>_lastupdatetime+5L*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerSecond && _location1.DistanceTo((android.location.Location)(_lastlocation.getObject()))>(float) (5)) { 
anywheresoftware.b4a.keywords.Common.LogImpl("71703945","GPS Lokacija promjenjena!",0);
anywheresoftware.b4a.keywords.Common.LogImpl("71703946",BA.NumberToString(_location1.getLongitude()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("71703947",BA.NumberToString(_location1.getLatitude()),0);
_lastlocation = _location1;
_setlocation(_location1);
_lastupdatetime = anywheresoftware.b4a.keywords.Common.DateTime.getNow();
// Because SetLocation finishes later, the point shown here normally comes from an earlier upload,
// not the one just started.
if (_points.getSize()>0) { 
_point _pt = (_point)(_points.Get((int) (0)));
// Stores the point's ID and title in starter before notifying, so other code can tell which point
// the notification refers to.
mostCurrent._starter._notificationpointfk = _pt.ID;
mostCurrent._starter._notificationpointtitle = _pt.Title;
_createnotification(_pt.Title).Notify(_nid);
_points.Clear();
 };
 };
 }else {
// In the foreground, move the map position instead
if (_location1.DistanceTo((android.location.Location)(_lastlocation.getObject()))>(float) (2)) { 
_lastlocation = _location1;
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(processBA,(Object)(mostCurrent._main.getObject()),"PositionOnMap",(Object)(_location1));
 };
 };
return "";
}
public static String  _process_globals() throws Exception{
_rp = new RuntimePermissions();
_nid = (int) (1);
_gps = new GPS();
_tracking = false;
_lastupdatetime = 0L;
_lock = new Phone.PhoneWakeState();
_lastlocation = new LocationWrapper();
// The list is created here but only initialized in _service_create, which must run before the
// first GPS event adds to it.
_points = new List();
return "";
}
public static String  _service_create() throws Exception{
_points.Initialize();
mostCurrent._service.AutomaticForegroundMode = 1;
// The "gps" prefix routes GPS events to _gps_locationchanged and _gps_gpsstatus. The partial wake
// lock taken next is released only in _service_destroy.
_gps.Initialize("gps");
_lock.PartialLock(processBA);
return "";
}
public static String  _service_destroy() throws Exception{
// Cancels the scheduled restart so a destroyed service is not started again by it. GPS is stopped
// only if _track actually started it.
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,getObject());
mostCurrent._service.StopForeground(_nid);
if (_tracking) { 
_gps.Stop();};
_tracking = anywheresoftware.b4a.keywords.Common.False;
_lock.ReleasePartialLock();
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
mostCurrent._service.StartForeground(_nid,(android.app.Notification)(_createnotification("...").getObject()));
// Restart the service in 30 minutes
anywheresoftware.b4a.keywords.Common.StartServiceAt(processBA,tracker.getObject(),anywheresoftware.b4a.keywords.Common.DateTime.getNow()+30*anywheresoftware.b4a.keywords.Common.DateTime.TicksPerMinute,anywheresoftware.b4a.keywords.Common.True);
// Repeated starts are harmless, because _track does nothing while _tracking is true.
_track();
return "";
}
public static void  _setlocation(anywheresoftware.b4a.gps.LocationWrapper _currentlocation) throws Exception{
// parent is passed as null. resume touches only static members, so it is not needed.
ResumableSub_SetLocation rsub = new ResumableSub_SetLocation(null,_currentlocation);
rsub.resume(processBA, null);
}
// Target of the Wait For in SetLocation
public static void  _jobdone(ixdemex.telascica.httpjob _jobsl) throws Exception{
}
public static String  _setlocation_complete() throws Exception{
return "";
}
public static String  _track() throws Exception{
// Without permission _tracking stays false, so the next service start tries again.
if (_tracking==anywheresoftware.b4a.keywords.Common.False) { 
if (mostCurrent._starter._rp.Check("android.permission.ACCESS_FINE_LOCATION")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("71638404","No permission",0);
 }else {
// A minimum time of 0 and a minimum distance of 0 deliver every fix. All throttling is done in
// _gps_locationchanged.
_gps.Start(processBA,0L,0.0F);
_tracking = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.LogImpl("71638409","Start tracker",0);
 };
 };
return "";
}
}
