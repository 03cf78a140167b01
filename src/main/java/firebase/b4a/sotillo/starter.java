/*
 * Runs an Android service that sets up the shared runtime when it is first created, passes start
 * commands on to named event handlers, and holds static state for one Firebase Realtime Database
 * connection. _service_create opens the database and the root reference, and every later write and
 * subscription depends on that. Writes replace maps under Localizadores/<nif>/<imei>/<node>.
 * Listeners on the Requerimiento and Tarea nodes store incoming data and start a looping sound.
 * Two SOAP calls, run as resumable state machines, load or save the patrol type and medium. A
 * successful save sets a flag, and the next position write then adds both values.
 */
package firebase.b4a.sotillo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import de.torviro.DataSnapshotWrapper;
import de.torviro.DatabaseReferenceWrapper;
import de.torviro.FBQuerywrapper;
import de.torviro.FirebaseDatabaseWrapper;

import java.lang.reflect.Method;

public class starter extends Service {
	/**
	 * Set on every onCreate, so the static methods below reach the other module fields through
	 * whichever instance was created last.
	 */
	static starter mostCurrent;
	/**
	 * Shared by the whole process and built only once, because of the null check in onCreate.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public Common __c = null;
    public main _main = null;
    public registrargps _registrargps = null;
    public viewmap _viewmap = null;
    public viewmaprequirimiento _viewmaprequirimiento = null;
    public modopatrullaje _modopatrullaje = null;
    public gps _gps = null;
    public httputils2service _httputils2service = null;

    /**
     * Passed to httpjob._initialize as the event target for the HTTP jobs.
     */
    public static Class<?> getObject() {
		return starter.class;
	}
    @Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Runs only on the first creation in the process. A later recreated service reuses
        // processBA and skips the global setup below.
        if (processBA == null) {
			processBA = new BA(this, null, null, "firebase.b4a.sotillo", "firebase.b4a.sotillo.starter");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
			try {
                // Runs main.initializeProcessGlobals by reflection. Any failure is rethrown as a
                // RuntimeException, which aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").
                        getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
			// Registers this class's methods by name so that raiseEvent and the htSubs lookup can
			// find them. It must come before any raiseEvent call.
			processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // A new ServiceHelper is made for each instance, and processBA.service is then pointed at
        // this latest instance.
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "firebase.b4a.sotillo.starter", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        processBA.setActivityPaused(false);
        BA.LogInfo("*** Service (starter) Create ***");
        // Dispatches to _service_create, which opens the database connection.
        processBA.raiseEvent(null, "service_create");
        processBA.runHook("oncreate", this, null);
        ServiceHelper.StarterHelper.runWaitForLayouts();
    }
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback forwards to onStartCommand with zero flags and startId.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// When StarterHelper.onStartCommand returns true, nothing more is done here. Otherwise a
    	// runnable is queued that raises service_create again, then handleStart, and then removes
    	// the wait.
    	if (ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }}))
			;
		else {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (starter) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: the system does not recreate the service after killing it unless new
		// start intents are pending.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        processBA.raiseEvent(null, "service_taskremoved");
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (starter) Start **");
    	// When no service_start handler is registered, nothing is raised. The handler's parameter
    	// count decides whether the start intent is wrapped and passed; _service_start below takes
    	// one, so the first branch runs.
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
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
        // Only logs here, so no service_destroy event is raised and _service_destroy is not called
        // from this path.
        BA.LogInfo("** Service (starter) Destroy (ignored)**");
	}

    @Override
	public IBinder onBind(android.content.Intent intent) {
		// Binding is not supported.
		return null;
	}
/**
 * The single player shared by _playsound and _stopsound.
 */
public static MediaPlayerWrapper _snd = null;
public static FirebaseDatabaseWrapper _realtime = null;
/**
 * The root reference, initialized in _service_create; all write methods build their paths from it.
 */
public static DatabaseReferenceWrapper _msgref = null;
public static DatabaseReferenceWrapper _msgrefrequerimiento = null;
public static FBQuerywrapper _qryrequerimiento = null;
/**
 * Set true by the Requerimiento listeners; nothing in this class sets it back to false.
 */
public static boolean _hayrequerimiento = false;
public static DatabaseReferenceWrapper _msgreftarea = null;
public static FBQuerywrapper _qrytarea = null;
/**
 * Filled from the Tarea "<>" split and cleared by _borrartarea.
 */
public static String _tipotarea = "";
public static String _mensajetarea = "";
/**
 * The third field of the Tarea split, sent back by _mandarrespuestatarea; _borrartarea leaves it
 * unchanged.
 */
public static String _idrespuestaultimoavisotarea = "";
/**
 * Set from the SOAP load (second field), sent by the SOAP save, and appended to one position
 * write.
 */
public static String _tipopatrulla = "";
public static String _mediousado = "";
/**
 * Set after a successful save and cleared by the next _mandarfirebaselatlong with a non-empty
 * imei.
 */
public static boolean _notificarcambiomediotipopatrullamodificado = false;

// Escapes text placed inside the SOAP request body.
private static String escapeXml(String _text) {
if (_text == null) {
return null;
}
return _text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
}
/**
 * Always returns true.
 */
public static boolean  _application_error(B4AException _exception,String _dump) throws Exception{
return true;
}
/**
 * Overwrites the Requerimiento node with {Datos: ""}. The listeners skip blank values, so clearing
 * it does not trigger the sound. Write failures are logged and not rethrown.
 */
public static String  _borrarrequerimiento() throws Exception{
Map _datos = null;
_datos = new Map();
_datos.Initialize();
_datos.Put("Datos","");
try {
_msgref.Child("Localizadores").Child(mostCurrent._main._nif).Child(mostCurrent._main._imei).Child("Requerimiento").setValue(processBA,_datos,"","post");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
anywheresoftware.b4a.keywords.Common.LogImpl("42359304",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
/**
 * Clears the Tarea node the same way, then empties the local type and message; the response id is
 * kept.
 */
public static String  _borrartarea() throws Exception{
Map _datos = null;
_datos = new Map();
_datos.Initialize();
_datos.Put("Datos","");
try {
_msgref.Child("Localizadores").Child(mostCurrent._main._nif).Child(mostCurrent._main._imei).Child("Tarea").setValue(processBA,_datos,"","post");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8);
anywheresoftware.b4a.keywords.Common.LogImpl("42621449",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
_mensajetarea = "";
_tipotarea = "";
return "";
}
public static void  _cargartipopatrullaymediousadodesdebasedatos() throws Exception{
// Runs synchronously only up to the first WaitFor, so the caller continues before the SOAP
// response arrives.
new ResumableSub_CargarTipoPatrullayMedioUsadoDesdeBaseDatos(null).resume(processBA, null);
}
/**
 * States: 0 builds and sends the request; 11 takes the finished job; 1 checks success; 3 extracts
 * the result; 4 tests for VACIO; 6 splits the result; 8 and 9 merge the paths; 10 releases the
 * job; -1 ends.
 */
public static class ResumableSub_CargarTipoPatrullayMedioUsadoDesdeBaseDatos extends BA.ResumableSub {
public ResumableSub_CargarTipoPatrullayMedioUsadoDesdeBaseDatos(starter parent) {
this.parent = parent;
}
starter parent;
httpjob _job1 = null;
String _xml = "";
String _localizador = "";
String _urlasmx = "";
httpjob _j = null;
String _strret = "";
int _ini = 0;
String _cadena = "";
String[] _partes = null;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    // A `break` leaves only the switch, so the loop continues with the new state until a case
    // returns.
    while (true) {
        switch (state) {
            case -1:
return;

case 0:
//C
this.state = 1;
_job1 = new httpjob();
_xml = "";
_job1._initialize(processBA,"",starter.getObject());
// The Localizador value sent is main's _imei.
_localizador = mostCurrent._main._imei;
_urlasmx = "http://mobile-service.example/gpsmobileandroid.asmx";
// The envelope is built by string concatenation, and only the Localizador value is escaped.
_xml = _xml+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
_xml = _xml+"<soap12:Body>";
_xml = _xml+"<DameTipoPatrullayMedioUsado xmlns=\"http://gps-service.example/\">";
_xml = _xml+"<Localizador>"+escapeXml(_localizador)+"</Localizador>";
_xml = _xml+"</DameTipoPatrullayMedioUsado>";
_xml = _xml+"</soap12:Body>";
_xml = _xml+"</soap12:Envelope>";
_job1._poststring(_urlasmx,_xml);
_job1._getrequest().SetHeader("SOAPAction","\"http:/service.example/ExisteFila\"");
_job1._getrequest().SetContentType("application/soap+xml");
// Registers this sub to resume on the job's jobdone event. Setting state 11 and returning hands
// control back to the caller.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, _job1);
this.state = 11;
return;

case 11:
//C
this.state = 1;
// On resume, result[0] carries the completed job.
_j = (httpjob) result[0];
if (true) break;

case 1:
//if
this.state = 10;
// A failed job goes straight to state 10, leaving _tipopatrulla and _mediousado unchanged.
if (_j._success) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
_strret = _j._getstring();
_ini = _strret.indexOf("<DameTipoPatrullayMedioUsadoResult>");
// Takes the text between the opening and closing result tags: ...Result>A;B</...Result> gives
// "A;B".
_cadena = _strret.substring(_ini+"<DameTipoPatrullayMedioUsadoResult>".length(),_strret.indexOf("</DameTipoPatrullayMedioUsadoResult>"));
if (true) break;

case 4:
//if
this.state = 9;
// The comparison is case-insensitive because of toUpperCase. A VACIO answer takes the empty state
// 8 and changes nothing.
if (_cadena.toUpperCase().equals("VACIO")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
//C
this.state = 9;
// The medium comes first and the type second: "A;B" sets _mediousado "A" and _tipopatrulla "B".
_partes = Regex.Split(";",_cadena);
_tipopatrulla = _partes[1];
_mediousado = _partes[0];
 if (true) break;

case 8:
//C
this.state = 9;
 if (true) break;

case 9:
//C
this.state = 10;
 if (true) break;

case 10:
//C
this.state = -1;
// State 10 is reached on both the success and failure paths, so the job is always released before
// the sub ends.
_job1._release();
 if (true) break;
}
}
}
}
/**
 * Empty handler; the job results reach the resumable subs through WaitFor.
 */
public static void  _jobdone(httpjob _job) throws Exception{
}
public static void  _grabartipopatrullaymediousadodesdebasedatos() throws Exception{
// Like the load, it returns to the caller at the first WaitFor.
new ResumableSub_GrabarTipoPatrullayMedioUsadoDesdeBaseDatos(null).resume(processBA, null);
}
public static class ResumableSub_GrabarTipoPatrullayMedioUsadoDesdeBaseDatos extends BA.ResumableSub {
public ResumableSub_GrabarTipoPatrullayMedioUsadoDesdeBaseDatos(starter parent) {
this.parent = parent;
}
starter parent;
httpjob _job1 = null;
String _xml = "";
String _localizador = "";
String _urlasmx = "";
httpjob _j = null;
String _strret = "";
int _ini = 0;
String _cadena = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
//C
this.state = 1;
_job1 = new httpjob();
_xml = "";
_job1._initialize(processBA,"",starter.getObject());
_localizador = mostCurrent._main._imei;
_urlasmx = "http://mobile-service.example/gpsmobileandroid.asmx";
_xml = _xml+"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
_xml = _xml+"<soap12:Body>";
_xml = _xml+"<SetTipoPatrullayMedioUsadoParaLocalizador xmlns=\"http://gps-service.example/\">";
_xml = _xml+"<Localizador>"+escapeXml(_localizador)+"</Localizador>";
// Sends the current values of the two statics, as set by the load or by other modules.
_xml = _xml+"<TipoPatrulla>"+escapeXml(_tipopatrulla)+"</TipoPatrulla>";
_xml = _xml+"<MedioUsado>"+escapeXml(_mediousado)+"</MedioUsado>";
_xml = _xml+"</SetTipoPatrullayMedioUsadoParaLocalizador>";
_xml = _xml+"</soap12:Body>";
_xml = _xml+"</soap12:Envelope>";
_job1._poststring(_urlasmx,_xml);
_job1._getrequest().SetHeader("SOAPAction","\"http:/service.example/ExisteFila\"");
_job1._getrequest().SetContentType("application/soap+xml");
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", processBA, this, _job1);
this.state = 11;
return;

case 11:
//C
this.state = 1;
_j = (httpjob) result[0];
if (true) break;

case 1:
//if
this.state = 10;
// When the request fails, no toast is shown and the flag is not set.
if (_j._success) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
_strret = _j._getstring();
_ini = _strret.indexOf("<SetTipoPatrullayMedioUsadoParaLocalizadorResult>");
_cadena = _strret.substring(_ini+"<SetTipoPatrullayMedioUsadoParaLocalizadorResult>".length(),_strret.indexOf("</SetTipoPatrullayMedioUsadoParaLocalizadorResult>"));
if (true) break;

case 4:
//if
this.state = 9;
// A case-insensitive OK counts as saved. Any other text takes the error toast and leaves the flag
// unchanged.
if (_cadena.toUpperCase().equals("OK")) { 
this.state = 6;
}else {
this.state = 8;
}if (true) break;

case 6:
//C
this.state = 9;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Grabado en el Sistema Pol!"),anywheresoftware.b4a.keywords.Common.True);
// Makes the next position write carry the type and medium once.
_notificarcambiomediotipopatrullamodificado = anywheresoftware.b4a.keywords.Common.True;
 if (true) break;

case 8:
//C
this.state = 9;
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error al grabar en el Sistema Pol!"),anywheresoftware.b4a.keywords.Common.True);
 if (true) break;

case 9:
//C
this.state = 10;
 if (true) break;

case 10:
//C
this.state = -1;
_job1._release();
 if (true) break;
}
}
}
}
/**
 * Writes nothing when _imei1 is empty. The Posicion value is "latlong;time;index", with
 * ";type;medium" appended once after a save, and the path uses _imei1 rather than main's _imei.
 */
public static String  _mandarfirebaselatlong(String _imei1,String _latlong) throws Exception{
Map _datos = null;
long _fecha = 0L;
String _hora = "";
int _indiceposicion = 0;
_datos = new Map();
if ((_imei1).equals("") == false) { 
_fecha = DateTime.getNow();
// setDateFormat changes the shared DateTime format, so other DateTime.Date calls made after this
// one use it too.
DateTime.setDateFormat("dd/MM/yyyy HH:mm:ss");
_hora = DateTime.Date(_fecha);
// The random index comes from Rnd(0,10000), so repeated positions do not produce an identical
// string.
_indiceposicion = anywheresoftware.b4a.keywords.Common.Rnd(0,10000);
_datos.Initialize();
// Patrol type and medium are sent only once after they have been saved
if (_notificarcambiomediotipopatrullamodificado) { 
_datos.Put("Datos",_latlong+";"+_hora+";"+BA.NumberToString(_indiceposicion)+";"+_tipopatrulla+";"+_mediousado);
_notificarcambiomediotipopatrullamodificado = anywheresoftware.b4a.keywords.Common.False;
 }else {
_datos.Put("Datos",_latlong+";"+_hora+";"+BA.NumberToString(_indiceposicion));
 };
try {
_msgref.Child("Localizadores").Child(mostCurrent._main._nif).Child(_imei1).Child("Posicion").setValue(processBA,_datos,"","post");
 } 
       catch (Exception e16) {
			processBA.setLastException(e16);
anywheresoftware.b4a.keywords.Common.LogImpl("42883611",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
 };
return "";
}
public static String  _mandarrespuestarequerimiento() throws Exception{
String _imei1 = "";
Map _datos3 = null;
_imei1 = mostCurrent._main._imei;
_datos3 = new Map();
_datos3.Initialize();
// The response id is read from viewmaprequirimiento at call time.
_datos3.Put("Respuesta",mostCurrent._viewmaprequirimiento._idrespuestaultimorequerimiento);
try {
_msgref.Child("Localizadores").Child(mostCurrent._main._nif).Child(_imei1).Child("RespuestaRequerimiento").setValue(processBA,_datos3,"","post");
 } 
       catch (Exception e11) {
			processBA.setLastException(e11);
anywheresoftware.b4a.keywords.Common.LogImpl("42949136",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
public static String  _mandarrespuestatarea() throws Exception{
String _imei1 = "";
Map _datos2 = null;
_imei1 = mostCurrent._main._imei;
_datos2 = new Map();
_datos2.Initialize();
// Sends the id taken from the last Tarea message, which _borrartarea does not clear.
_datos2.Put("Respuesta",_idrespuestaultimoavisotarea);
try {
_msgref.Child("Localizadores").Child(mostCurrent._main._nif).Child(_imei1).Child("RespuestaTarea").setValue(processBA,_datos2,"","post");
 } 
       catch (Exception e11) {
			processBA.setLastException(e11);
anywheresoftware.b4a.keywords.Common.LogImpl("43014669",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
/**
 * Releases any previous player, then reinitializes it. A fresh player reports not playing, so
 * sound1.wav is loaded from assets and loops until _stopsound is called. Initialization errors are
 * logged, and the code still goes on to play.
 */
public static String  _playsound() throws Exception{
try {
// a sound still looping is released before the new player takes its place
if (_snd.IsInitialized()) { _snd.Release(); }
_snd.Initialize();
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
anywheresoftware.b4a.keywords.Common.LogImpl("43080196",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
if (_snd.IsPlaying()==anywheresoftware.b4a.keywords.Common.False) { 
_snd.Load(File.getDirAssets(),"sound1.wav");
_snd.setLooping(anywheresoftware.b4a.keywords.Common.True);
_snd.Play();
 };
return "";
}
/**
 * Creates fresh wrapper objects and resets every static. The wrapper fields are null until it
 * runs, so it must run before any other method here.
 */
public static String  _process_globals() throws Exception{
_snd = new MediaPlayerWrapper();
_realtime = new FirebaseDatabaseWrapper();
_msgref = new DatabaseReferenceWrapper();
_msgrefrequerimiento = new DatabaseReferenceWrapper();
_qryrequerimiento = new FBQuerywrapper();
_hayrequerimiento = false;
_msgreftarea = new DatabaseReferenceWrapper();
_qrytarea = new FBQuerywrapper();
_tipotarea = "";
_mensajetarea = "";
_idrespuestaultimoavisotarea = "";
_tipopatrulla = "";
_mediousado = "";
_notificarcambiomediotipopatrullamodificado = false;
return "";
}
/**
 * Fires for each child of the Requerimiento node. Only the key Datos, in any case, with a
 * non-blank value counts; it stores the text in viewmaprequirimiento, sets the flag and starts the
 * sound.
 */
public static String  _queryresultrequerimiento_onchildadded(Object _snapshot,String _previouschildname,Object _model) throws Exception{
DataSnapshotWrapper _wsnapshot = null;
Object _v = null;
String _stringitem = "";
_wsnapshot = new DataSnapshotWrapper();
_wsnapshot.Initialize(processBA,(DataSnapshot)(_snapshot));
if (_wsnapshot.getKey().toUpperCase().equals("DATOS")) { 
_v = _wsnapshot.getValue();
_stringitem = BA.ObjectToString(_v);
if (_stringitem.trim().equals("") == anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._viewmaprequirimiento._posiciondelrequerimiento = _stringitem;
_hayrequerimiento = anywheresoftware.b4a.keywords.Common.True;
_playsound();
 };
 };
return "";
}
/**
 * The same handling on change, so an updated requirement alerts again. The blank value written by
 * _borrarrequerimiento is ignored.
 */
public static String  _queryresultrequerimiento_onchildchanged(Object _snapshot,String _previouschildname,Object _model) throws Exception{
DataSnapshotWrapper _wsnapshot = null;
Object _v = null;
String _stringitem = "";
_wsnapshot = new DataSnapshotWrapper();
_wsnapshot.Initialize(processBA,(DataSnapshot)(_snapshot));
if (_wsnapshot.getKey().toUpperCase().equals("DATOS")) { 
_v = _wsnapshot.getValue();
_stringitem = BA.ObjectToString(_v);
if (_stringitem.trim().equals("") == anywheresoftware.b4a.keywords.Common.False) { 
mostCurrent._viewmaprequirimiento._posiciondelrequerimiento = _stringitem;
_hayrequerimiento = anywheresoftware.b4a.keywords.Common.True;
_playsound();
 };
 };
return "";
}
/**
 * Handles new Datos children under Tarea; blank values are skipped.
 */
public static String  _queryresulttarea_onchildadded(Object _snapshot,String _previouschildname,Object _model) throws Exception{
DataSnapshotWrapper _wsnapshot = null;
String[] _partes = null;
_wsnapshot = new DataSnapshotWrapper();
_wsnapshot.Initialize(processBA,(DataSnapshot)(_snapshot));
if (_wsnapshot.getKey().toUpperCase().equals("DATOS") && BA.ObjectToString(_wsnapshot.getValue()).trim().equals("") == anywheresoftware.b4a.keywords.Common.False) { 
// Task data format: type<>message<>response id
_partes = Regex.Split("<>",BA.ObjectToString(_wsnapshot.getValue()));
_tipotarea = _partes[0];
_mensajetarea = (_partes.length>1) ? _partes[1] : "";
_idrespuestaultimoavisotarea = (_partes.length>2) ? _partes[2] : "";
_playsound();
anywheresoftware.b4a.keywords.Common.LogImpl("42818062",BA.ObjectToString(_wsnapshot.getValue()),0);
 };
return "";
}
/**
 * The same parsing on change, so each rewrite of Tarea replays the alert.
 */
public static String  _queryresulttarea_onchildchanged(Object _snapshot,String _previouschildname,Object _model) throws Exception{
DataSnapshotWrapper _wsnapshot = null;
String[] _partes = null;
_wsnapshot = new DataSnapshotWrapper();
_wsnapshot.Initialize(processBA,(DataSnapshot)(_snapshot));
if (_wsnapshot.getKey().toUpperCase().equals("DATOS") && BA.ObjectToString(_wsnapshot.getValue()).trim().equals("") == anywheresoftware.b4a.keywords.Common.False) { 
_partes = Regex.Split("<>",BA.ObjectToString(_wsnapshot.getValue()));
_tipotarea = _partes[0];
_mensajetarea = (_partes.length>1) ? _partes[1] : "";
_idrespuestaultimoavisotarea = (_partes.length>2) ? _partes[2] : "";
_playsound();
anywheresoftware.b4a.keywords.Common.LogImpl("42752526",BA.ObjectToString(_wsnapshot.getValue()),0);
 };
return "";
}
public static String  _service_create() throws Exception{
_realtime.Initialize(processBA,"Realtime");
// Persistence is enabled before goOnline and before any reference is obtained, as the Firebase
// library requires it to be set before other use of the database.
_realtime.setPersistenceEnabled(anywheresoftware.b4a.keywords.Common.True);
_realtime.goOnline();
try {
// If this fails, the error is only logged and _msgref stays uninitialized, so later writes fail
// into their own log handlers.
_msgref.Initialize(processBA,"Reference",_realtime.getReferencefromUrl("https://your-project-id.firebaseio.com/").getObject(),"root");
 } 
       catch (Exception e5) {
			processBA.setLastException(e5);
anywheresoftware.b4a.keywords.Common.LogImpl("41966097",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
/**
 * Receives the start intent but does nothing with it.
 */
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _service_taskremoved() throws Exception{
return "";
}
/**
 * Errors from Stop or Release are logged rather than thrown, so calling this when nothing is
 * playing does not propagate an exception.
 */
public static String  _stopsound() throws Exception{
try {
_snd.Stop();
_snd.Release();
 } 
       catch (Exception e4) {
			processBA.setLastException(e4);
anywheresoftware.b4a.keywords.Common.LogImpl("43145733",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
return "";
}
/**
 * Subscribes to requirements first, then tasks, for the same nif and locator.
 */
public static String  _subscripciones(String _nif,String _localizadores) throws Exception{
_suscripcionrequerimientos(_nif,_localizadores);
_suscripciontareas(_nif,_localizadores);
return "";
}
public static String  _suscripcionrequerimientos(String _nif,String _localizadores) throws Exception{
try {
// Both path parts are uppercased: nif "ab" and locator "x1" give
// Localizadores/AB/X1/Requerimiento, while the write methods use main's _nif without changing its
// case.
_msgrefrequerimiento.Initialize(processBA,"ReferenceRequerimiento",_realtime.getReference().Child("Localizadores/"+_nif.toUpperCase()+"/"+_localizadores.toUpperCase()+"/Requerimiento").getObject(),"Localizadores/"+_nif.toUpperCase()+"/"+_localizadores.toUpperCase()+"/Requerimiento");
 } 
       catch (Exception e3) {
			processBA.setLastException(e3);
anywheresoftware.b4a.keywords.Common.LogImpl("42424837",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
// The event prefix QueryResultRequerimiento sends child events to the _queryresultrequerimiento_
// handlers. The query is built even if the reference setup above failed.
_qryrequerimiento.Initialize(processBA,"QueryResultRequerimiento",(Query)(_msgrefrequerimiento.orderByChild("Datos").getQueryObj()));
_qryrequerimiento.addChildEventListener();
return "";
}
public static String  _suscripciontareas(String _nif,String _localizadores) throws Exception{
try {
// Builds the same uppercased path as the requirement subscription, ending in Tarea.
_msgreftarea.Initialize(processBA,"ReferenceTarea",_realtime.getReference().Child("Localizadores/"+_nif.toUpperCase()+"/"+_localizadores.toUpperCase()+"/Tarea").getObject(),"Localizadores/"+_nif.toUpperCase()+"/"+_localizadores.toUpperCase()+"/Tarea");
 } 
       catch (Exception e3) {
			processBA.setLastException(e3);
anywheresoftware.b4a.keywords.Common.LogImpl("42686982",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
 };
// The event prefix QueryResultTarea sends child events to the _queryresulttarea_ handlers.
_qrytarea.Initialize(processBA,"QueryResultTarea",(Query)(_msgreftarea.orderByChild("Datos").getQueryObj()));
_qrytarea.addChildEventListener();
return "";
}
/**
 * Starts this service whenever a broadcast arrives.
 */
public static class starter_BR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BA.LogInfo("** Receiver (starter) OnReceive **");
        Intent in = new Intent(context, starter.class);
        if (intent != null)
            in.putExtra("b4a_internal_intent", intent);
        ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, true, BA.class);
    }
}
}
