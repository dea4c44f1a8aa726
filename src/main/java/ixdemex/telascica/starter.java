/*
 * Boots the app's process-wide runtime inside an Android service and passes the service's
 * lifecycle callbacks on as named events to the subs in this class. The first onCreate in a
 * process builds the shared BA, runs the main module's process-globals initializer and indexes
 * this class's subs, and later creations reuse that BA. Service_Create initializes the translation
 * collections, and Service_Start then starts the tracker service and launches GetTranslates.
 * GetTranslates suspends while it downloads translations for the device language, then refills
 * Translates and TranslatesMap. The static fields are state shared across the process.
 */
package ixdemex.telascica;

import android.app.Service;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends Service {
	/**
	 * Set on every onCreate; _service_start reads its _service field to stop the automatic
	 * foreground mode.
	 */
	static starter mostCurrent;
	/**
	 * Created once per process; the null check in onCreate means a recreated service instance
	 * reuses it and only rebinds the service reference.
	 */
	public static BA processBA;
	private ServiceHelper _service;

	/**
	 * Used as the event target class for the HTTP job and for CallSubDelayed.
	 */
	public static Class<?> getObject() {
		return starter.class;
	}

    @Override
	public void onCreate() {
        super.onCreate();
		mostCurrent = this;
        // Only the first creation in a process does the one-time setup below; later instances skip
        // straight to binding the new ServiceHelper.
        if (processBA == null) {
            processBA = new BA(this, null, null, "ixdemex.telascica", "ixdemex.telascica.starter");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);		
            }
            try {
                // Any failure to find or run main.initializeProcessGlobals is rethrown unchecked,
                // so the service crashes rather than run without globals.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Indexes this class's methods so raiseEvent and htSubs.get("service_start") can find
            // the subs; it must run before any event is raised.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // Rebuilt for every service instance, unlike processBA.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "ixdemex.telascica.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        // Dispatches to _service_create, which initializes the provider and both translation
        // collections before any start request uses them.
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The older start callback is routed through onStartCommand, so both paths share one
		// handling.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When the helper returns false, the start is queued instead: the queued runnable raises
    	// service_create again, handles the start and then removes itself from the wait list.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
        	ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
        		public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// Android will not recreate this service after the process is killed unless a new start
		// request arrives.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Dispatches to _service_taskremoved, which does nothing.
        processBA.raiseEvent(null, "service_taskremoved");
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	// If no service_start sub is indexed, the start request is silently ignored.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// _service_start takes one parameter, so the intent is wrapped via handleStartIntent
    		// and passed along.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		} else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        
        // No service_destroy event is raised here, so _service_destroy's tracker cleanup does not
        // run from this callback.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
    }

	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; clients can only start the service.
		return null;
	}public static class _translate{
public boolean IsInitialized;
public long ID;
public String Key;
public String Value;
public void Initialize() {
IsInitialized = true;
ID = 0L;
Key = "";
Value = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.objects.RuntimePermissions _rp = null;
public static ixdemex.telascica.fileprovider _provider = null;
public static String _sendepwd = "";
public static String _ssettingsfile = "";
public static anywheresoftware.b4a.objects.collections.Map _settingsmap = null;
public static String _serveraddress = "";
public static String _username = "";
public static String _password = "";
public static long _notificationpointfk = 0L;
public static String _notificationpointtitle = "";
/**
 * Holds every downloaded row in server order, duplicates included.
 */
public static anywheresoftware.b4a.objects.collections.List _translates = null;
/**
 * Keeps one value per key, the first one seen in the download.
 */
public static anywheresoftware.b4a.objects.collections.Map _translatesmap = null;
public b4a.example.dateutils _dateutils = null;
public ixdemex.telascica.main _main = null;
public ixdemex.telascica.postavke _postavke = null;
public ixdemex.telascica.tracker _tracker = null;
public ixdemex.telascica.common _common = null;
public ixdemex.telascica.xuiviewsutils _xuiviewsutils = null;
public ixdemex.telascica.httputils2service _httputils2service = null;
/**
 * Always returns true and does nothing with the exception or trace.
 */
public static boolean  _application_error(anywheresoftware.b4a.objects.B4AException _e,String _stacktrace) throws Exception{
 //BA.debugLine="Sub Application_Error (Error As Exception, Strackt";
 //BA.debugLine="Return True";
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * Runs the resumable sub until its first Wait For, then returns, so the caller carries on before
 * the download finishes; parent is null, but the sub only reaches static members through it.
 */
public static void  _gettranslates() throws Exception{
 //BA.debugLine="Sub GetTranslates()";
ResumableSub_GetTranslates rsub = new ResumableSub_GetTranslates(null);
rsub.resume(processBA, null);
}
/**
 * Takes the first two characters of the default locale's string form, e.g. "en_US" gives "en";
 * anything shorter gives "", and the request is then sent with an empty language.
 */
public static String  _getlanguage() throws Exception{
anywheresoftware.b4j.object.JavaObject _j = null;
String _loc = "";
 //BA.debugLine="Sub GetLanguage() As String";
_j = new anywheresoftware.b4j.object.JavaObject();
_j = _j.InitializeStatic("java.util.Locale");
 //BA.debugLine="Dim Loc As String = j.RunMethod(\"getDefault\", Null";
_loc = BA.ObjectToString(_j.RunMethod("getDefault",(Object[])(anywheresoftware.b4a.keywords.Common.Null)));
 //BA.debugLine="If Loc.length >= 2 Then";
if (_loc.length()>=2) { 
 //BA.debugLine="Return Loc.SubString2(0, 2).tolowercase";
if (true) return _loc.substring((int) (0),(int) (2)).toLowerCase();
 }else {
 //BA.debugLine="Return \"\"";
if (true) return "";
 };
 //BA.debugLine="End Sub";
return "";
}
/**
 * Empty; GetTranslates receives the job's completion through Wait For, not through this sub.
 */
public static void  _jobdone(ixdemex.telascica.httpjob _job) throws Exception{
 //BA.debugLine="Sub Jobdone (Job As HttpJob)";
 //BA.debugLine="End Sub";
}
/**
 * Creates fresh collection wrappers without initializing them; Service_Create calls Initialize on
 * the translation list and map before GetTranslates clears and fills them.
 */
public static String  _process_globals() throws Exception{
 //BA.debugLine="Sub Process_Globals";
 //BA.debugLine="Private rp As RuntimePermissions";
_rp = new anywheresoftware.b4a.objects.RuntimePermissions();
 //BA.debugLine="Dim Provider As FileProvider";
_provider = new ixdemex.telascica.fileprovider();
 //BA.debugLine="Dim SendEPwd As String = \"SENDE_PASSWORD_PLACEHOLDER\"";
_sendepwd = "SENDE_PASSWORD_PLACEHOLDER";
 //BA.debugLine="Dim sSettingsFile As String = \"Telascica.stn\"";
_ssettingsfile = "Telascica.stn";
 //BA.debugLine="Dim SettingsMap As Map";
_settingsmap = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLine="Dim ServerAddress As String = \"https://api.example/\"";
_serveraddress = "https://api.example/";
 //BA.debugLine="Dim UserName As String = \"\"";
_username = "";
 //BA.debugLine="Dim Password As String = \"\"";
_password = "";
 //BA.debugLine="Public NotificationPointFK As Long = 0";
_notificationpointfk = (long) (0);
 //BA.debugLine="Public NotificationPointTitle As String = \"\"";
_notificationpointtitle = "";
 //BA.debugLine="Type _Translate(ID As Long, Key As String, Value";
;
 //BA.debugLine="Public Translates As List";
_translates = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLine="Public TranslatesMap As Map 'Contains Key-ovi bez";
_translatesmap = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLine="End Sub";
return "";
}
// Downloads the translations for the device language and fills Translates and TranslatesMap.
public static class ResumableSub_GetTranslates extends BA.ResumableSub {
/**
 * parent may be null, as _gettranslates passes.
 */
public ResumableSub_GetTranslates(ixdemex.telascica.starter parent) {
this.parent = parent;
}
ixdemex.telascica.starter parent;
ixdemex.telascica.httpjob _jobsl = null;
String _result = "";
String _pwdhash = "";
String _url = "";
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.List _root = null;
anywheresoftware.b4a.objects.collections.Map _row = null;
ixdemex.telascica.starter._translate _trans = null;
/**
 * group, groupLen and index are kept as fields so the For Each loop survives between resume calls.
 */
BA.IterableList group;
int groupLen;
int index;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // Each case sets the next state and breaks back to the switch; the method leaves only at state
    // -1 or when it suspends for the download.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
//C
this.state = 1;
 //BA.debugLine="Translates.Clear";
parent._translates.Clear();
 //BA.debugLine="TranslatesMap.Clear";
parent._translatesmap.Clear();
 //BA.debugLine="Dim jobsl As HttpJob";
_jobsl = new ixdemex.telascica.httpjob();
 //BA.debugLine="Dim result As String = \"\"";
_result = "";
 //BA.debugLine="Dim pwdhash As String = common.md5(Password)";
_pwdhash = parent.mostCurrent._common._md5 /*String*/ (processBA,parent._password);
 //BA.debugLine="Dim url As String = ServerAddress & \"PApi/GetTran";
_url = parent._serveraddress+"PApi/GetTranslates?language="+parent._getlanguage();
 //BA.debugLine="jobsl.Initialize(\"SetLocation\", Me)";
_jobsl._initialize /*String*/ (processBA,"SetLocation",starter.getObject());
 //BA.debugLine="jobsl.Download(url)";
_jobsl._download /*String*/ (_url);
 //BA.debugLine="jobsl.GetRequest.SetHeader(\"X-Usn\", UserName)";
_jobsl._getrequest().SetHeader("X-Usn",parent._username);
 //BA.debugLine="jobsl.GetRequest.SetHeader(\"X-Pwd\", pwdhash)";
_jobsl._getrequest().SetHeader("X-Pwd",_pwdhash);
 //BA.debugLine="Wait For (jobsl) Jobdone(jobsl As HttpJob)";
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, _jobsl);
// Suspends here; the runtime calls resume again once the job raises jobdone, with the job in
// result[0].
this.state = 23;
return;
case 23:
//C
this.state = 1;
// The completed job replaces the local reference before the success check.
_jobsl = (ixdemex.telascica.httpjob) result[0];
;
 //BA.debugLine="If jobsl.Success Then";
if (true) break;

case 1:
//if
this.state = 22;
// A failed download jumps to state 22, which releases the job and posts the completion call; the
// collections stay empty because state 0 cleared them.
if (_jobsl._success /*boolean*/ ) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
 //BA.debugLine="result = jobsl.GetString";
_result = _jobsl._getstring /*String*/ ();
 //BA.debugLine="If result.Contains(\"Unauthorized\") Then";
if (true) break;

case 4:
//if
this.state = 21;
// A body containing "Unauthorized" goes through state 6 straight to the cleanup path, so no rows
// are parsed.
if (_result.contains("Unauthorized")) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
//C
this.state = 21;
 if (true) break;

case 8:
//C
this.state = 9;
 //BA.debugLine="Else If result <> \"\" Then";
if (true) break;

case 9:
//if
this.state = 20;
// An empty body also skips parsing and falls through to the cleanup.
if (_result.equals("") == false) { 
this.state = 11;
}if (true) break;

case 11:
//C
this.state = 12;
 //BA.debugLine="Log(result)";
anywheresoftware.b4a.keywords.Common.LogImpl("71310742",_result,0);
 //BA.debugLine="Dim parser As JSONParser";
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
 //BA.debugLine="parser.Initialize(result)";
_parser.Initialize(_result);
 //BA.debugLine="Dim root As List";
_root = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLine="root = parser.NextArray";
_root = _parser.NextArray();
 //BA.debugLine="For Each row As Map In root";
if (true) break;

case 12:
//for
this.state = 19;
_row = new anywheresoftware.b4a.objects.collections.Map();
this.group = _root;
this.index = 0;
// The length is read once, before the loop starts.
this.groupLen = this.group.getSize();
this.state = 24;
if (true) break;

case 14:
//C
this.state = 15;
 //BA.debugLine="Dim trans As _Translate";
_trans = new ixdemex.telascica.starter._translate();
 //BA.debugLine="trans.ID = row.Get(\"ID\")";
_trans.ID /*long*/  = BA.ObjectToLongNumber(_row.Get((Object)("ID")));
 //BA.debugLine="trans.Key = row.Get(\"TransKey\")";
_trans.Key /*String*/  = BA.ObjectToString(_row.Get((Object)("TransKey")));
 //BA.debugLine="trans.Value = row.Get(\"TransValue\")";
_trans.Value /*String*/  = BA.ObjectToString(_row.Get((Object)("TransValue")));
 //BA.debugLine="Translates.Add(trans)";
parent._translates.Add((Object)(_trans));
 if (true) break;

case 15:
//if
this.state = 18;
// First occurrence wins: rows ("title","A") then ("title","B") leave "A" in the map, while the
// list holds both.
if (parent._translatesmap.ContainsKey((Object)(_trans.Key /*String*/ ))==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 17;
}if (true) break;

case 17:
//C
this.state = 18;
 //BA.debugLine="TranslatesMap.Put(trans.Key, trans.Value)";
parent._translatesmap.Put((Object)(_trans.Key /*String*/ ),(Object)(_trans.Value /*String*/ ));
 if (true) break;

case 18:
//C
this.state = 25;
;
 if (true) break;

case 19:
//C
this.state = 20;
;
 if (true) break;

case 20:
//C
this.state = 21;
;
 if (true) break;

case 21:
//C
this.state = 22;
;
 if (true) break;

case 22:
//C
this.state = -1;
;
 //BA.debugLine="jobsl.Release";
_jobsl._release /*String*/ ();
 //BA.debugLine="CallSubDelayed(Me, \"SetLocation_Complete\")";
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,starter.getObject(),"SetLocation_Complete");
 if (true) break;

case 24:
//for
this.state = 19;
// Loop head: while index < groupLen, the element is wrapped as a Map and state 14 builds the row;
// state 25 increments index and returns here, and state 19 leaves the loop.
if (this.index < this.groupLen) {
this.state = 14;
_row = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(this.group.Get(this.index)));
}
if (true) break;

case 25:
//C
this.state = 24;
this.index++;
 if (true) break;
}}
}
}
/**
 * Raised on every creation, and again for a deferred start, so the provider and collections are
 * reinitialized each time.
 */
public static String  _service_create() throws Exception{
 //BA.debugLine="Sub Service_Create";
 //BA.debugLine="Provider.Initialize";
_provider._initialize /*String*/ (processBA);
 //BA.debugLine="Translates.Initialize";
_translates.Initialize();
 //BA.debugLine="TranslatesMap.Initialize";
_translatesmap.Initialize();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Cancels any scheduled run of the tracker and then stops it.
 */
public static String  _service_destroy() throws Exception{
 //BA.debugLine="Sub Service_Destroy";
 //BA.debugLine="CancelScheduledService(tracker)";
anywheresoftware.b4a.keywords.Common.CancelScheduledService(processBA,(Object)(ixdemex.telascica.tracker.getObject()));
 //BA.debugLine="StopService(tracker)";
anywheresoftware.b4a.keywords.Common.StopService(processBA,(Object)(ixdemex.telascica.tracker.getObject()));
 //BA.debugLine="End Sub";
return "";
}
/**
 * Stops the automatic foreground mode, starts the tracker, then begins the translation download
 * without waiting for it.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
 //BA.debugLine="Sub Service_Start (StartingIntent As Intent)";
 //BA.debugLine="Service.StopAutomaticForeground";
mostCurrent._service.StopAutomaticForeground();
 //BA.debugLine="StartService(tracker)";
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)(ixdemex.telascica.tracker.getObject()));
 //BA.debugLine="GetTranslates";
_gettranslates();
 //BA.debugLine="End Sub";
return "";
}
public static String  _service_taskremoved() throws Exception{
 //BA.debugLine="Sub Service_TaskRemoved";
 //BA.debugLine="End Sub";
return "";
}
/**
 * Starts this service from a broadcast and carries the received intent as the extra
 * "b4a_internal_intent"; a null intent starts it with no extra.
 */
public static class starter_BR extends android.content.BroadcastReceiver {

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        BA.LogInfo("** Receiver (starter) OnReceive **");
        android.content.Intent in = new android.content.Intent(context, starter.class);
        if (intent != null)
            in.putExtra("b4a_internal_intent", intent);
        anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver
                (context, in, true, BA.class);
    }

}
}
