/*
 * Runs an Android foreground service that reads GPS fixes, batches them and posts them as SOAP 1.2
 * requests to a web service, keeping failed sends in a retry queue. Location events write the
 * latest coordinates and speed into static fields. A one-second timer, started by the first fix,
 * turns those fields into _datosgps records in _posiciones whenever more than _main._latencia
 * seconds have passed. Once ten records have gathered, they go out in one batch. A failed batch
 * moves its records into _pendientes, and each qualifying tick sends one of them from its oldest
 * end. service_create must run before any tick or send, because it initialises the lists, HTTP
 * jobs, notification and GPS.
 */
package firebase.b4a.sotillo;

import android.app.Service;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.streams.File;

public class gps extends Service {
	/**
	 * Forwards any broadcast to the gps service, wrapping the original intent as an extra so the
	 * service's start handling can still read it.
	 */
	public static class gps_BR extends android.content.BroadcastReceiver {
	
	    @Override
	    public void onReceive(android.content.Context context, android.content.Intent intent) {
	        BA.LogInfo("** Receiver (gps) OnReceive **");
	        android.content.Intent in = new android.content.Intent(context, gps.class);
	        if (intent != null)
	            in.putExtra("b4a_internal_intent", intent);
	        anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
	    }
	
	}

	public static Class<?> getObject() {
		return gps.class;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // processBA is static, so this block runs once per process; later service instances reuse
        // the same BA, its sub table and the process globals.
        if (processBA == null) {
			processBA = new BA(this, null, null, "firebase.b4a.sotillo", "firebase.b4a.sotillo.gps");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                // Loads main's process globals by reflection before any sub of this service runs;
                // any failure here aborts creation with a RuntimeException.
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main"); 
                c.getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Builds the name-to-method table that handleStart later queries for service_start.
            processBA.loadHtSubs(this.getClass());
            anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
		processBA.service = this;
		
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "firebase.b4a.sotillo.gps", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // service_create is raised here only when the starter helper allows it; otherwise
        // onStartCommand raises it later from a queued runnable.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
		    processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (gps) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}

		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0, 0);
	}
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When the helper returns true the service is ready and handleStart runs through the
    	// runnable; otherwise creation and start are deferred together until the wait for layout
    	// ends.
    	if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			public void run() {
				handleStart(intent);
			}}))
			;
		else {
			anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
					processBA.setActivityPaused(false);
					BA.LogInfo("** Service (gps) Create **");
					processBA.raiseEvent(null, "service_create");
					handleStart(intent);
					anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android will not recreate the service after it is killed;
		// restarts depend on the StartServiceAt call in service_start.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (gps) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// service_start declares an IntentWrapper parameter, so this branch is the one taken
    		// and the forwarded broadcast intent is unwrapped first.
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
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
        BA.LogInfo("** Service (gps) Destroy **");
		// The destroy event is raised while processBA.service and mostCurrent are still set,
		// because service_destroy calls StopForeground through mostCurrent._service.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}public anywheresoftware.b4a.keywords.Common __c = null;
public static int _totalposicionesmandarbbdd = 0;
public static String _urlasmx = "";
public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pws = null;
public static anywheresoftware.b4a.objects.MediaPlayerWrapper _snd2 = null;
public static long _numenvios = 0L;
/**
 * Builds dd/MM/yyyy HH:mm:ss by hand, padding each part to two digits except the year; for
 * example, day 5, month 3, hour 9, minute 7 and second 3 give 05/03/<year> 09:07:03.
 */
public static String _converttodate(long _fecha) throws Exception{
String _str = "";
_str = Common.NumberFormat(DateTime.GetDayOfMonth(_fecha),2,0);
_str = _str+"/"+Common.NumberFormat(DateTime.GetMonth(_fecha),2,0);
_str = _str+"/"+BA.NumberToString(DateTime.GetYear(_fecha));
_str = _str+" "+Common.NumberFormat(DateTime.GetHour(_fecha),2,0);
_str = _str+":"+Common.NumberFormat(DateTime.GetMinute(_fecha),2,0);
_str = _str+":"+Common.NumberFormat(DateTime.GetSecond(_fecha),2,0);
return _str;
}
/**
 * Sends one position immediately. The constructor receives a null parent, but every field read
 * through parent is static, so Java resolves the access without dereferencing it.
 */
public static void  _enviardatosandroid(String _latlongsydatospatrulla,String _imei,double _v) throws Exception{
new ResumableSub_EnviarDatosAndroid(null,_latlongsydatospatrulla,_imei,_v).resume(processBA, null);
}
/**
 * A state machine for one asynchronous send. State 0 builds and posts the request, then returns.
 * The runtime resumes it with the finished httpjob in result[0], it branches on _success, and
 * state 10 always releases the job before ending at -1.
 */
public static class ResumableSub_EnviarDatosAndroid extends BA.ResumableSub {
public ResumableSub_EnviarDatosAndroid(firebase.b4a.sotillo.gps parent,String _latlongsydatospatrulla,String _imei,double _v) {
this.parent = parent;
this._latlongsydatospatrulla = _latlongsydatospatrulla;
this._imei = _imei;
this._v = _v;
}
firebase.b4a.sotillo.gps parent;
String _latlongsydatospatrulla;
String _imei;
double _v;
String _xml = "";
httpjob _j = null;
firebase.b4a.sotillo.gps._datosgps _datos = null;
String _fechaactual = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
_xml = "";
_xml = _xml+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
_xml = _xml+"<soap12:Body>";
_xml = _xml+"<EnviarDatosAndroidNuevo xmlns=\"http://locator.example/\">";
_xml = _xml+"<datos>"+_latlongsydatospatrulla+"</datos>";
_xml = _xml+"<imei>"+_imei+"</imei>";
// Speed is stored in m/s; multiplying by 3.6 gives km/h, so 5 m/s is sent as 18.
_xml = _xml+"<velocidad>"+Common.NumberFormat(_v*3.6,1,2)+"</velocidad>";
_xml = _xml+"</EnviarDatosAndroidNuevo>";
_xml = _xml+"</soap12:Body>";
_xml = _xml+"</soap12:Envelope>";
// PostString creates the request; the header and content type are set on it afterwards, before
// WaitFor yields, so they apply to this send.
parent._httpclient._poststring(parent._urlasmx,_xml);
parent._httpclient._getrequest().SetHeader("SOAPAction",Common.QUOTE+"http:/locator.example/EnviarDatosAndroid"+Common.QUOTE);
parent._httpclient._getrequest().SetContentType("application/soap+xml");
Common.WaitFor("jobdone", processBA, this, parent._httpclient);
this.state = 11;
return;
case 11:
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
this.state = 10;
if (_j._success==Common.True) { 
this.state = 3;
}else {
this.state = 9;
}if (true) break;

case 3:
this.state = 4;
if (true) break;

case 4:
this.state = 7;
// The send sound plays only when main's background sound setting is on.
if (parent.mostCurrent._main._sonidofondo) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
_playenvio();
 if (true) break;

case 7:
this.state = 10;
 if (true) break;

case 9:
// failed send: keep the position for a later retry
this.state = 10;
_datos = new firebase.b4a.sotillo.gps._datosgps();
_datos.latlongsyDatosPatrulla = _latlongsydatospatrulla;
_datos.v = _v;
_datos.imei = _imei;
DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss ");
_fechaactual = _converttodate(DateTime.getNow());
_datos.Fecha = _fechaactual;
// Inserting at index 0 keeps the newest failure at the front, so the end of _pendientes always
// holds the oldest record.
parent._pendientes.InsertAt(0,_datos);
 if (true) break;

case 10:
this.state = -1;
// Reached on both success and failure, so the HTTP job is released exactly once per send.
_j._release();
if (true) break;

            }
        }
    }
}
public static void _jobdone(httpjob _job) throws Exception{
}
/**
 * Resends one queued record with its original timestamp, through its own HTTP job so that it does
 * not share _httpclient with live sends.
 */
public static void _enviardatosandroidpendiente(String _pendientelatlongsydatospatrulla,String _pendienteimei,double _pendientev,String _fechaactual) throws Exception{
new ResumableSub_EnviarDatosAndroidPendiente(null,_pendientelatlongsydatospatrulla,_pendienteimei,_pendientev,_fechaactual).resume(processBA, null);
}
public static class ResumableSub_EnviarDatosAndroidPendiente extends BA.ResumableSub {
public ResumableSub_EnviarDatosAndroidPendiente(firebase.b4a.sotillo.gps parent,String _pendientelatlongsydatospatrulla,String _pendienteimei,double _pendientev,String _fechaactual) {
this.parent = parent;
this._pendientelatlongsydatospatrulla = _pendientelatlongsydatospatrulla;
this._pendienteimei = _pendienteimei;
this._pendientev = _pendientev;
this._fechaactual = _fechaactual;
}
firebase.b4a.sotillo.gps parent;
String _pendientelatlongsydatospatrulla;
String _pendienteimei;
double _pendientev;
String _fechaactual;
String _xml = "";
httpjob _j = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
_xml = "";
_xml = _xml+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
_xml = _xml+"<soap12:Body>";
_xml = _xml+"<EnviarDatosAndroidPendiente xmlns=\"http://locator.example/\">";
_xml = _xml+"<fecha>"+_fechaactual+"</fecha>";
_xml = _xml+"<datos>"+_pendientelatlongsydatospatrulla+"</datos>";
_xml = _xml+"<imei>"+_pendienteimei+"</imei>";
_xml = _xml+"<velocidad>"+Common.NumberFormat(_pendientev*3.6,1,2)+"</velocidad>";
_xml = _xml+"</EnviarDatosAndroidPendiente>";
_xml = _xml+"</soap12:Body>";
_xml = _xml+"</soap12:Envelope>";
parent._httpclientpendiente._poststring(parent._urlasmx,_xml);
parent._httpclientpendiente._getrequest().SetHeader("SOAPAction",Common.QUOTE+"http:/locator.example/EnviarDatosAndroidPendiente"+Common.QUOTE);
parent._httpclientpendiente._getrequest().SetContentType("application/soap+xml");
Common.WaitFor("jobdone", processBA, this, parent._httpclientpendiente);
this.state = 7;
return;
case 7:
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
this.state = 6;
if (_j._success==Common.True) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
// the oldest pending position was sent
this.state = 6;
// Removing the last element matches the record _intentoenviarpendiente sent, as long as new
// records are only ever inserted at index 0.
parent._pendientes.RemoveAt(parent._pendientes.getSize()-1);
 if (true) break;

case 5:
this.state = 6;

// The failure state falls straight through to here, leaving the record queued for a later tick.
case 6:
this.state = -1;
_j._release();
if (true) break;

            }
        }
    }
}
/**
 * Sends a whole batch string in one request; on success the batch list is emptied, and on failure
 * each record is copied into _pendientes first.
 */
public static void  _enviarvariosdatosandroidbbdd(String _imei,String _datos) throws Exception{
new ResumableSub_EnviarVariosDatosAndroidBBDD(null,_imei,_datos).resume(processBA, null);
}
public static class ResumableSub_EnviarVariosDatosAndroidBBDD extends BA.ResumableSub {
public ResumableSub_EnviarVariosDatosAndroidBBDD(firebase.b4a.sotillo.gps parent,String _imei,String _datos) {
this.parent = parent;
this._imei = _imei;
this._datos = _datos;
}
firebase.b4a.sotillo.gps parent;
String _imei;
String _datos;
String _xml = "";
httpjob _j = null;
int _i = 0;
firebase.b4a.sotillo.gps._datosgps _d = null;
int step18;
int limit18;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;
case 0:
this.state = 1;
_xml = "";
_xml = _xml+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
_xml = _xml+"<soap12:Body>";
_xml = _xml+"<EnviarVariosDatosAndroidBBDD xmlns=\"http://locator.example/\">";
_xml = _xml+"<imei>"+_imei+"</imei>";
_xml = _xml+"<datos>"+_datos+"</datos>";
_xml = _xml+"</EnviarVariosDatosAndroidBBDD>";
_xml = _xml+"</soap12:Body>";
_xml = _xml+"</soap12:Envelope>";
parent._httpclient._poststring(parent._urlasmx,_xml);
parent._httpclient._getrequest().SetHeader("SOAPAction",Common.QUOTE+"http:/locator.example/EnviarVariosDatosAndroidBBDD"+Common.QUOTE);
parent._httpclient._getrequest().SetContentType("application/soap+xml");
Common.WaitFor("jobdone", processBA, this, parent._httpclient);
this.state = 11;
return;
case 11:
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
this.state = 10;
if (_j._success==Common.True) { 
this.state = 3;
}else {
this.state = 5;
}if (true) break;

case 3:
this.state = 10;
parent._posiciones.Clear();
 if (true) break;

case 5:
// failed send: move every batched position to the pending list
this.state = 6;
if (true) break;

case 6:
this.state = 9;
step18 = 1;
// Iterates from index 0 to size minus 1; an empty _posiciones gives a limit of -1, so the loop
// body never runs.
limit18 = parent._posiciones.getSize()-1;
_i = 0 ;
this.state = 12;
if (true) break;

case 12:
this.state = 9;
if ((step18 > 0 && _i <= limit18) || (step18 < 0 && _i >= limit18)) this.state = 8;
if (true) break;

case 13:
this.state = 12;
_i = ((int)(0 + _i + step18)) ;
if (true) break;

case 8:
this.state = 13;
_d = (firebase.b4a.sotillo.gps._datosgps)(parent._posiciones.Get(_i));
// Each inserted record goes to the front, so the last batch entry ends up nearest the front of
// _pendientes.
parent._pendientes.InsertAt(0,_d);
 if (true) break;

case 9:
this.state = 10;
// The batch list is cleared after the copy, whether or not the copy loop ran.
parent._posiciones.Clear();
 if (true) break;

case 10:
this.state = -1;
_j._release();
if (true) break;

            }
        }
    }
}
/**
 * Counts only satellites used in the current fix; a single such satellite is enough to set
 * _hayseñalgps.
 */
public static String  _gps_gpsstatus(anywheresoftware.b4a.objects.collections.List _satellites) throws Exception{
int _numberofsatellitesaroundme = 0;
anywheresoftware.b4a.gps.GpsSatelliteWrapper _g = null;
int _i = 0;
_numberofsatellitesaroundme = 0;
{
final int step4 = 1;
final int limit4 = _satellites.getSize()-1;
_i = 0 ;
for (;(step4 > 0 && _i <= limit4) || (step4 < 0 && _i >= limit4) ;_i = ((int)(0 + _i + step4)) ) {
_g = new anywheresoftware.b4a.gps.GpsSatelliteWrapper();
_g.setObject((android.location.GpsSatellite)(_satellites.Get(_i)));
if (_g.getUsedInFix()) { 
_numberofsatellitesaroundme = _numberofsatellitesaroundme+1;
 };
 }
};
if (_numberofsatellitesaroundme>0) { 
_hayseñalgps = Common.True;
 }else { 
_hayseñalgps = Common.False;
 };
return "";
}
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
// _puedo acts as a re-entry flag; an event that arrives while it is false is ignored.
if (_puedo) { 
_puedo = Common.False;
// the first fix only starts the send timer
if (_gps1.IsInitialized()==Common.True && _gpsinicializado==Common.False) { 
_gpsinicializado = Common.True;
_timer1.Initialize(processBA,"Timer",1000);
_timer1.setEnabled(Common.True);
_puedo = Common.True;
return "";
 };
_latitud = _location1.getLatitude();
_longitud = _location1.getLongitude();
_altitud = _location1.getAltitude();
_velocidadactual = _location1.getSpeed();
// Keeps the first real fix after the timer has started as the initial location.
if (_first) { 
_locationinicial = _location1;
_first = Common.False;
 };
if ((int)(Double.parseDouble(Common.NumberFormat(_velocidadactual*3.6,1,0)))<2) { 
_velocidadactual = 0;
 };
_locationanterior = _location1;
_puedo = Common.True;
 };
return "";
}
/**
 * Tries to send only the oldest pending record per call; any exception is stored in processBA
 * rather than stopping the timer tick.
 */
public static String  _intentoenviarpendiente() throws Exception{
firebase.b4a.sotillo.gps._datosgps _dgps = null;
try {
if (_pendientes.getSize()>0) { 
_dgps = (firebase.b4a.sotillo.gps._datosgps)(_pendientes.Get(_pendientes.getSize()-1));
_enviardatosandroidpendiente(_dgps.latlongsyDatosPatrulla,_dgps.imei,_dgps.v,_dgps.Fecha);
 };
 } 
       catch (Exception e18) {
			processBA.setLastException(e18);
 };
return "";
}
public main _main = null;
public starter _starter = null;
public registrargps _registrargps = null;
public viewmap _viewmap = null;
public viewmaprequirimiento _viewmaprequirimiento = null;
public modopatrullaje _modopatrullaje = null;
public httputils2service _httputils2service = null;
static firebase.b4a.sotillo.gps mostCurrent;
public static BA processBA;
/**
 * A process-wide flag, reset by _process_globals.
 */
public static boolean _detenido = false;
/**
 * Time of the last send window, in milliseconds; its initial 0 makes the first tick always pass
 * the latency check.
 */
public static long _timestop1 = 0L;
public static anywheresoftware.b4a.gps.GPS _gps1 = null;
public static double _velocidad = 0;
public static double _altitud = 0;
public static boolean _gpsinicializado = false;
public static long _elapsed = 0L;
public static double _velocidadactual = 0;
public static double _latitud = 0;
public static double _longitud = 0;
public static anywheresoftware.b4a.gps.LocationWrapper _locationanterior = null;
public static anywheresoftware.b4a.objects.Timer _timer1 = null;
/**
 * Reset by _process_globals to false; service_create sets it to true.
 */
public static boolean _puedo = false;
public static httpjob _httpclientpendiente = null;
/**
 * Retry queue of _datosgps records. New records are added at index 0, and sends always take from
 * the end.
 */
public static anywheresoftware.b4a.objects.collections.List _pendientes = null;
/**
 * Records gathered since the last batch send; cleared when that send completes.
 */
public static anywheresoftware.b4a.objects.collections.List _posiciones = null;
private anywheresoftware.b4a.objects.ServiceHelper _service;
public static anywheresoftware.b4a.gps.LocationWrapper _locationinicial = null;
public static String _playenvio() throws Exception{
_snd2.Play();
return "";
}
/**
 * Failures are logged and recorded but not rethrown, so service_create continues without sound;
 * _playenvio still calls Play on _snd2.
 */
public static String  _preparasonido() throws Exception{
try {
_snd2.Initialize();
_snd2.Load(File.getDirAssets(),"send2.wav");
_snd2.SetVolume((float) (0.2),(float) (0.2));
_snd2.setLooping(Common.False);
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
Common.LogImpl("47733256",BA.ObjectToString(Common.LastException(processBA)),0);
 };
return "";
}
public static boolean _first = false;
public static String _direccionconsultada = "";
public static httpjob _httpclient = null;
public static boolean _hayseñalgps = false;
/**
 * Initialises the lists and both HTTP jobs with their event names before starting GPS. The ongoing
 * notification with id 1 is required by StartForeground and is removed by StopForeground(1) in
 * service_destroy.
 */
public static String _service_create() throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _notification1 = null;
_pendientes.Initialize();
_posiciones.Initialize();
_httpclient._initialize(processBA,"JobServicioWeb",gps.getObject());
_httpclientpendiente._initialize(processBA,"JobServicioWebPendiente",gps.getObject());
_notification1 = new anywheresoftware.b4a.objects.NotificationWrapper();
_notification1.Initialize();
_notification1.setOnGoingEvent(Common.True);
_notification1.setVibrate(Common.False);
_notification1.setSound(Common.False);
_notification1.setIcon("icon");
_notification1.setAutoCancel(Common.False);
_notification1.SetInfoNew(processBA,BA.ObjectToCharSequence("Localizador Gps"),BA.ObjectToCharSequence("Localizador POL para Android"),mostCurrent._main.getObject());
_notification1.Notify(1);
mostCurrent._service.StartForeground(1,_notification1.getObject());
_locationanterior.Initialize();
_gps1.Initialize("GPS");
// Asks for updates at most every 4000 ms, with a minimum distance of 0, so movement alone does not
// hold back an update.
_gps1.Start(processBA,4000,0);
_puedo = Common.True;
_preparasonido();
return "";
}
public static String _service_destroy() throws Exception{
Common.LogImpl("47340033","goodbye",0);
_gps1.Stop();
mostCurrent._service.StopForeground(1);
Common.ToastMessageShow(BA.ObjectToCharSequence("Servicio GPSPOL Detenido"),Common.False);
return "";
}
public static String _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
// Holds a partial wake lock so the CPU keeps running while the screen is off.
_pws.PartialLock(processBA);
// If GPS is off, the user is sent to the location settings screen; the service keeps running
// either way.
if (_gps1.getGPSEnabled()==Common.False) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Por favor, active el dispositivo GPS"),Common.True);
Common.StartActivity(processBA,_gps1.getLocationSettingsIntent());
 };
// reschedule the service one minute from now
Common.StartServiceAt(processBA,gps.getObject(),DateTime.getNow()+60*1000,Common.True);
return "";
}
/**
 * Returns whole seconds between two millisecond times, rounded; for example, 2499 ms gives 2 and
 * 2500 ms gives 3.
 */
public static int  _tiempotranscurrido2(long _mytime1,long _mytime2) throws Exception{
_elapsed = _mytime2-_mytime1;
return (int) (Common.Round(_elapsed/(double)1000));
}
/**
 * Runs every second, but does work only when more than _main._latencia seconds have passed since
 * _timestop1. A position is recorded only when both coordinates are non-zero and main's IMEI is
 * not empty.
 */
public static String  _timer_tick() throws Exception{
firebase.b4a.sotillo.gps._datosgps _dgps = null;
String _fechaactual = "";
String _parte1 = "";
int _i = 0;
if (_tiempotranscurrido2(_timestop1,DateTime.getNow())>mostCurrent._main._latencia) { 
_timestop1 = DateTime.getNow();
try {
if (_latitud!=0 && _longitud!=0 && mostCurrent._main._imei.toUpperCase().equals("") == false) { 
// Rounds each coordinate to at most seven decimal places before it is stored.
_latitud = Double.parseDouble(Common.NumberFormat(_latitud,0,7));
_longitud = Double.parseDouble(Common.NumberFormat(_longitud,0,7));
_dgps = new firebase.b4a.sotillo.gps._datosgps();
// The record string is latitude,longitude,patrol type,medium, taken from starter's _tipopatrulla
// and _mediousado.
_dgps.latlongsyDatosPatrulla = BA.NumberToString(_latitud)+","+BA.NumberToString(_longitud)+","+mostCurrent._starter._tipopatrulla+","+mostCurrent._starter._mediousado;
_dgps.imei = mostCurrent._main._imei;
_dgps.v = _velocidadactual;
DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss ");
_fechaactual = _converttodate(DateTime.getNow());
_dgps.Fecha = _fechaactual;
_posiciones.Add(_dgps);
// once enough positions are collected they are sent in one request
if (_posiciones.getSize()>=_totalposicionesmandarbbdd) { 
// Each record becomes its fields, speed in km/h and date, comma-separated and followed by the
// literal separator salto.
_parte1 = "";
{
final int step41 = 1;
final int limit41 = _posiciones.getSize()-1;
_i = 0 ;
for (;(step41 > 0 && _i <= limit41) || (step41 < 0 && _i >= limit41) ;_i = ((int)(0 + _i + step41)) ) {
_dgps = (firebase.b4a.sotillo.gps._datosgps)(_posiciones.Get(_i));
_parte1 = _parte1+_dgps.latlongsyDatosPatrulla+","+Common.NumberFormat(_dgps.v*3.6,1,2)+","+_dgps.Fecha+"salto";
 }
};
_enviarvariosdatosandroidbbdd(mostCurrent._main._imei,_parte1);
 };
_velocidadactual = Double.parseDouble(Common.NumberFormat(_velocidadactual,0,2));
// Position and rounded km/h speed go to starter's MandarFireBaseLatLong only when main holds a
// non-empty NIF.
if (mostCurrent._main._nif.length()>0) { 
Common.CallSubNew3(processBA,mostCurrent._starter.getObject(),"MandarFireBaseLatLong",mostCurrent._main._imei.toUpperCase(),BA.NumberToString(_latitud)+";"+BA.NumberToString(_longitud)+";"+Common.NumberFormat(_velocidadactual*3.6,1,0));
 };
if (mostCurrent._main._sonidofondo==Common.True) { 
_playenvio();
 };
_numenvios = _numenvios+1;
 };
 } 
       catch (Exception e53) {
			processBA.setLastException(e53);
 };
// Called once per latency window even if the position step threw, so the retry queue keeps
// draining.
_intentoenviarpendiente();
 };
return "";
}
/**
 * Resets every process-wide field; it must run before service_create, which initialises objects
 * created here.
 */
public static String  _process_globals() throws Exception{
_pws = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
_snd2 = new anywheresoftware.b4a.objects.MediaPlayerWrapper();
_numenvios = 0;
_first = Common.True;
_locationinicial = new anywheresoftware.b4a.gps.LocationWrapper();
_direccionconsultada = "";
_httpclient = new httpjob();
_detenido = Common.False;
_timestop1 = 0;
_gps1 = new anywheresoftware.b4a.gps.GPS();
_hayseñalgps = Common.False;
_velocidad = 0;
_altitud = 0;
_latitud = 0;
_longitud = 0;
_velocidadactual = 0;
_gpsinicializado = Common.False;
_elapsed = 0;
_locationanterior = new anywheresoftware.b4a.gps.LocationWrapper();
_timer1 = new anywheresoftware.b4a.objects.Timer();
_puedo = Common.False;
_urlasmx = "http://www.fleetapi.example/gpsmobileandroid.asmx";
_httpclientpendiente = new httpjob();
_pendientes = new anywheresoftware.b4a.objects.collections.List();
_posiciones = new anywheresoftware.b4a.objects.collections.List();
// Batch size: a batch is sent once _posiciones holds this many records or more.
_totalposicionesmandarbbdd = 10;
return "";
}
/**
 * One recorded position: combined coordinate and patrol text, IMEI, speed in m/s, and formatted
 * timestamp.
 */
public static class _datosgps{
public boolean IsInitialized;
public String latlongsyDatosPatrulla;
public String imei;
public double v;
public String Fecha;
public void Initialize() {
IsInitialized = true;
latlongsyDatosPatrulla = "";
imei = "";
v = 0.0;
Fecha = "";
}
@Override
		public String toString() {
			return BA.TypeToString(this, false);
		}}
}
