/*
 * An Android activity under the B4A runtime that shows a requirement's position, taken from the
 * static string _posiciondelrequerimiento. The string is split on ';' into latitude, longitude and
 * a response id. _activity_create shows the first two as text and as an OpenStreetMap page. The
 * responder button copies the third into _idrespuestaultimorequerimiento, calls the starter's
 * MandarRespuestaRequerimiento and closes the activity. Lifecycle is handled the same way as in
 * viewmap: the create sequence is deferred until the layout is measured, and mostCurrent is the
 * handle the static subs use to reach the widgets.
 */
package firebase.b4a.sotillo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;

import java.lang.ref.WeakReference;

/**
 * Shows the position of the last requirement from headquarters (latitude;longitude;response id) on a map, and sends the answer to it.
 */
public class viewmaprequirimiento
  extends Activity
  implements B4AActivity
{
  /**
   * The live instance, read by _globals, _activity_create and _btnresponder_click; null after
   * onPause.
   */
  public static viewmaprequirimiento mostCurrent;
  static boolean afterFirstLayout;
  public static final boolean fullScreen = true;
  public static final boolean includeTitle = false;
  /**
   * Static, so only the first create in a process sees true.
   */
  static boolean isFirst = true;
  public static BA processBA;
  BALayout layout;
  /**
   * Stays null until the layout is measured; onResume checks it to avoid raising resume twice on a
   * first start.
   */
  BA activityBA;
  ActivityWrapper _activity;
  public Common __c = null;
  public anywheresoftware.b4a.objects.LabelWrapper _lblposicion = null;
  public anywheresoftware.b4a.objects.WebViewWrapper _webmapa = null;
  /**
   * Holds "latitude;longitude;id", for example "40.41;-3.7;77", and is set outside this class
   * before the activity is shown. With fewer than two parts, _activity_create throws on
   * _partes[1]; with fewer than three, the click throws on index 2.
   */
  public static String _posiciondelrequerimiento = "";
  /**
   * Set only by the responder click, right before the starter sub is called.
   */
  public static String _idrespuestaultimorequerimiento = "";
  
  public static Class<?> getObject()
  {
    return viewmaprequirimiento.class;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must be set before WaitForLayout and the subs run, because they look up the instance only
    // through this field.
    mostCurrent = this;
    if (processBA == null)
    {
      processBA = new BA(getApplicationContext(), null, null, "firebase.b4a.sotillo", "firebase.b4a.sotillo.viewmaprequirimiento");
      processBA.loadHtSubs(getClass());
    }
    // Stays paused until afterFirstLayout raises the first resume.
    processBA.setActivityPaused(true);
    if (!includeTitle) {
      // Must come before setContentView, or Android throws.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    layout = new BALayout(this);
    setContentView(layout);
    afterFirstLayout = false;
    WaitForLayout wl = new WaitForLayout();
    // The runnable is posted here only if the starter helper returns true.
    if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false)) {
      BA.handler.postDelayed(wl, 5L);
    }
  }
  
  static class WaitForLayout
    implements Runnable
  {
    public void run()
    {
      if ((viewmaprequirimiento.afterFirstLayout) || (viewmaprequirimiento.mostCurrent == null)) {
        return;
      }
      // Until the first layout pass the width is 0, so the check is retried every 5 ms.
      if (viewmaprequirimiento.mostCurrent.layout.getWidth() == 0)
      {
        BA.handler.postDelayed(this, 5L);
        return;
      }
      viewmaprequirimiento.afterFirstLayout = true;
      viewmaprequirimiento.mostCurrent.afterFirstLayout();
    }
  }
  
  private void afterFirstLayout()
  {
    if (this == mostCurrent)
    {
      // The create steps run in order: build the BA, then the activity wrapper, then process
      // globals, then widget globals, then activity_create, then resume.
      this.activityBA = new BA(this, this.layout, processBA, "firebase.b4a.sotillo", "firebase.b4a.sotillo.viewmaprequirimiento");
      processBA.sharedProcessBA.activityBA = new WeakReference(this.activityBA);
      this._activity = new ActivityWrapper(this.activityBA, "activity");
      initializeProcessGlobals();
      initializeGlobals();
      BA.LogInfo("** Activity (viewmaprequirimiento) Create, isFirst = " + isFirst + " **");
      processBA.raiseEvent2(null, true, "activity_create", false, new Object[] { Boolean.valueOf(isFirst) });
      isFirst = false;
      // activity_create can end or replace this activity, and the resulting onPause nulls
      // mostCurrent, so resume is raised only if this instance is still current.
      if (this == mostCurrent)
      {
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (viewmaprequirimiento) Resume **");
        processBA.raiseEvent(null, "activity_resume", new Object[0]);
      }
    }
  }
  
  public void onResume()
  {
    super.onResume();
    mostCurrent = this;
    if (this.activityBA != null)
    {
      processBA.setActivityPaused(false);
      processBA.raiseEvent(this._activity, "activity_resume", new Object[0]);
    }
  }
  
  public void onPause()
  {
    super.onPause();
    // Skipped before the create sequence or for an instance that is no longer current.
    if ((this._activity == null) || (this != mostCurrent)) {
      return;
    }
    processBA.raiseEvent2(this._activity, true, "activity_pause", false, new Object[] { Boolean.valueOf(isFinishing()) });
    processBA.setActivityPaused(true);
    mostCurrent = null;
  }
  
  public static void initializeProcessGlobals()
  {
    try
    {
      // Process globals are set up through main's initializeProcessGlobals, found by name under
      // the app's package; any reflection error aborts the create.
      Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  private static void initializeGlobals()
  {
    processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
  }
  
  public static String _process_globals()
    throws Exception
  {
    // Both strings are reset to empty here, so a position set before this runs is lost.
    _posiciondelrequerimiento = "";
    _idrespuestaultimorequerimiento = "";
    return "";
  }
  
  public static String _globals()
    throws Exception
  {
    mostCurrent._lblposicion = new anywheresoftware.b4a.objects.LabelWrapper();
    mostCurrent._webmapa = new anywheresoftware.b4a.objects.WebViewWrapper();
    return "";
  }
  
  public static String _activity_create(boolean firstTime)
    throws Exception
  {
    String[] _partes = null;
    mostCurrent._activity.LoadLayout("ViewMapRequirimiento", mostCurrent.activityBA);
    
    // For "40.41;-3.7;77" this gives ["40.41", "-3.7", "77"]. The label shows "40.41, -3.7", and
    // the URL uses the text as given, mlat=40.41&mlon=-3.7#map=17/40.41/-3.7, with no
    // reformatting.
    _partes = Common.Regex.Split(";", _posiciondelrequerimiento);
    mostCurrent._lblposicion.setText(BA.ObjectToCharSequence(_partes[0] + ", " + _partes[1]));
    mostCurrent._webmapa.LoadUrl("https://www.openstreetmap.org/?mlat=" + _partes[0] + "&mlon=" + _partes[1] + "#map=17/" + _partes[0] + "/" + _partes[1]);
    return "";
  }
  
  public static String _btnresponder_click()
    throws Exception
  {
    // The string is split again at click time, so the id sent is the one in the current position
    // string, which may differ from the one shown at create; for the example above it is "77".
    _idrespuestaultimorequerimiento = Common.Regex.Split(";", _posiciondelrequerimiento)[2];
    // The starter sub is called while this activity is still current; only then does Finish close
    // it.
    Common.CallSubNew(processBA, starter.getObject(), "MandarRespuestaRequerimiento");
    mostCurrent._activity.Finish();
    return "";
  }
}
