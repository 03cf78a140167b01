/*
 * Wraps one HTTP request and returns its outcome to the module that created it. _initialize
 * records a name and the target. _poststring or _download configures _req and hands the job to
 * httputils2service. The shared client then calls _hc_responsesuccess or _hc_responseerror on this
 * job's BA. Both paths end in _complete, which sets _success and _errormessage and calls JobDone
 * on the target with this job.
 */
package firebase.b4a.sotillo;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * One HTTP request. When it completes, JobDone(job) is called in the target module; _success
 * tells whether it worked and _errormessage why not.
 */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "firebase.b4a.sotillo.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public String _jobname = "";
    public boolean _success = false;
    public String _errormessage = "";
    /**
     * Holds a plain Object from _class_globals until _initialize sets the module that receives
     * JobDone.
     */
    public Object _target = null;
    public String _response = "";
    public anywheresoftware.b4a.http.HttpClientWrapper.HttpUriRequestWrapper _req = null;
public String  _class_globals() throws Exception{
_jobname = "";
_success = false;
_errormessage = "";
_target = new Object();
_response = "";
_req = new anywheresoftware.b4a.http.HttpClientWrapper.HttpUriRequestWrapper();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(_ba);
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _poststring(String _link,String _text) throws Exception{
// The text is sent as UTF-8 bytes.
_req.InitializePost2(_link,_text.getBytes("UTF8"));
// The request leaves at once through the shared client. Passing this job's BA routes the response
// events back to this instance.
httputils2service._submitjob(ba,this);
return "";
}
public String  _download(String _link) throws Exception{
_req.InitializeGet(_link);
httputils2service._submitjob(ba,this);
return "";
}
public anywheresoftware.b4a.http.HttpClientWrapper.HttpUriRequestWrapper  _getrequest() throws Exception{
return _req;
}
public String  _getstring() throws Exception{
return _response;
}
public String  _hc_responsesuccess(String _body,int _taskid) throws Exception{
// Only success stores a body, so after an error _response keeps its earlier value, which is empty
// for a fresh job.
_response = _body;
_complete(anywheresoftware.b4a.keywords.Common.True,"");
return "";
}
public String  _hc_responseerror(String _reason,int _statuscode,int _taskid) throws Exception{
// The status code and task id are dropped; only the reason reaches _errormessage.
_complete(anywheresoftware.b4a.keywords.Common.False,_reason);
return "";
}
public String  _complete(boolean _result,String _error) throws Exception{
_success = _result;
_errormessage = _error;
// The job itself is the single argument, so the target reads _success, _errormessage and
// _getstring from it.
anywheresoftware.b4a.keywords.Common.CallSubNew2(ba,_target,"JobDone",this);
return "";
}
public String  _release() throws Exception{
_response = "";
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
