/*
 * Class module that checks for a newer release once it has an application name and the current
 * version. It posts a SOAP 1.2 DameVersion request and compares the number returned. The check
 * runs as a resumable state machine. State 0 builds and sends the httpjob and suspends on jobdone,
 * state 7 takes the finished job, and states 1 to 4 parse and compare only after success. State 6
 * releases the job and ends. A toast appears only for a higher version.
 */
package firebase.b4a.sotillo;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Asks the locator web service (DameVersion) for the latest version of the named application and
 * tells the user when it is newer than the running one.
 */
public class checkversion extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "firebase.b4a.sotillo.checkversion");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public String _aplicacion = "";
    public int _versionactual = 0;
    public String _urlasmx = "";
/**
 * Every initialize resets the fields to these defaults, including the fixed service address.
 */
public String  _class_globals() throws Exception{
_aplicacion = "";
_versionactual = 0;
_urlasmx = "http://mobile-service.example/gpsmobileandroid.asmx";
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _nombreaplicacion,int _version) throws Exception{
innerInitialize(_ba);
_aplicacion = _nombreaplicacion;
_versionactual = _version;
// The check starts immediately, but _initialize returns at the first wait, long before any reply.
_comprobarversion();
return "";
}
public void  _comprobarversion() throws Exception{
new ResumableSub_ComprobarVersion(this).resume(ba, null);
}
/**
 * Keeps the sub's locals between resumes. state chooses where resume continues, and -1 means
 * finished.
 */
public static class ResumableSub_ComprobarVersion extends BA.ResumableSub {
public ResumableSub_ComprobarVersion(firebase.b4a.sotillo.checkversion parent) {
this.parent = parent;
}
firebase.b4a.sotillo.checkversion parent;
httpjob _j = null;
String _xml = "";
String _strret = "";
int _ultimaversion = 0;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
//C
this.state = 1;
_j = new httpjob();
// The job's target is this module instance, so its JobDone call returns here as the jobdone event
// awaited below.
_j._initialize(ba,"",parent);
_xml = "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
_xml = _xml+"<soap12:Body>";
_xml = _xml+"<DameVersion xmlns=\"http://gps-service.example/\">";
_xml = _xml+"<Aplicacion>"+parent._aplicacion+"</Aplicacion>";
_xml = _xml+"</DameVersion>";
_xml = _xml+"</soap12:Body>";
_xml = _xml+"</soap12:Envelope>";
_j._poststring(parent._urlasmx,_xml);
_j._getrequest().SetContentType("application/soap+xml");
// WaitFor arranges for this sub to be resumed when _j raises jobdone. Setting state 7 before
// returning makes that resume start at case 7.
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 7;
return;

case 7:
//C
this.state = 1;
// result[0] is the job that httpjob._complete passed along.
_j = (httpjob) result[0];
if (true) break;

case 1:
//if
this.state = 6;
// A failed job goes straight to state 6, skipping the parse and the toast, so the job is released
// on both paths.
if (_j._success) { 
this.state = 3;
}if (true) break;

case 3:
//C
this.state = 4;
_strret = _j._getstring();
// The text between the DameVersionResult tags is parsed as a double and truncated. Example:
// <DameVersionResult>12</DameVersionResult> yields 12, and so does 12.0.
_ultimaversion = (int)(Double.parseDouble(_strret.substring(_strret.indexOf("<DameVersionResult>")+"<DameVersionResult>".length(),_strret.indexOf("</DameVersionResult>"))));
if (true) break;

case 4:
//if
this.state = 6;
// only a newer version than the running one is told to the user
if (_ultimaversion>parent._versionactual) { 
anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Hay una nueva versión de "+parent._aplicacion+": "+BA.NumberToString(_ultimaversion)),anywheresoftware.b4a.keywords.Common.True);
}if (true) break;

case 6:
//C
this.state = -1;
// Empties the stored response; this job is not used again.
_j._release();
if (true) break;
}
}
}
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
