/*
 * Code module holding the one HTTP client that every httpjob submits through. _process_globals
 * creates the client with the event prefix hc, and _submitjob executes a job's request with task
 * id 0 on that job's BA.
 */
package firebase.b4a.sotillo;

import anywheresoftware.b4a.BA;

/**
 * Code module that holds the HTTP client shared by every httpjob. The client's events are raised
 * on the BA of the job that submitted the request.
 */
public class httputils2service {
public anywheresoftware.b4a.keywords.Common __c = null;
public static anywheresoftware.b4a.http.HttpClientWrapper _hc = null;
/**
 * _hc is null until this runs, and _submitjob depends on it.
 */
public static String  _process_globals() throws Exception{
_hc = new anywheresoftware.b4a.http.HttpClientWrapper();
_hc.Initialize("hc");
return "";
}
public static String  _submitjob(BA _ba,firebase.b4a.sotillo.httpjob _job) throws Exception{
// Events are raised on the given BA, so the hc_ subs of the submitting httpjob receive the
// response.
_hc.Execute(_ba,_job._req,0);
return "";
}
}
