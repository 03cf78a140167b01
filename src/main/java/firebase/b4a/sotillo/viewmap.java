/*
 * An Android activity driven by the B4A runtime. It loads the "ViewMap" layout, writes
 * gps._direccionconsultada into a label and loads an OpenStreetMap page for gps._latitud and
 * gps._longitud into a web view. onCreate builds the process BA once and posts WaitForLayout,
 * which waits until the layout has a width and then runs the create sequence. That sequence raises
 * the "globals" event, then "activity_create", then "activity_resume". The static event subs reach
 * the widgets through mostCurrent, so it must point at the live instance whenever they run.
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
 * Shows the address looked up for the current GPS position and a map of it.
 */
public class viewmap
  extends Activity
  implements B4AActivity
{
  /**
   * The instance in the foreground, set in onCreate and onResume and cleared in onPause; _globals
   * and _activity_create dereference it, so they throw NullPointerException if run while it is
   * null.
   */
  public static viewmap mostCurrent;
  /**
   * Set once the create sequence has run, so a later run of the same WaitForLayout returns at
   * once; onCreate resets it for each new instance.
   */
  static boolean afterFirstLayout;
  public static final boolean fullScreen = true;
  public static final boolean includeTitle = false;
  /**
   * True until the first activity_create of this process has been raised, and passed to it as
   * firstTime; being static, it stays false for instances created later.
   */
  static boolean isFirst = true;
  /**
   * Shared by every instance in the process: only the first onCreate builds it and loads this
   * class's subs into it, and later instances reuse it.
   */
  public static BA processBA;
  BALayout layout;
  /**
   * Null until afterFirstLayout runs, and onResume relies on that to skip the resume event on a
   * first start.
   */
  BA activityBA;
  ActivityWrapper _activity;
  public Common __c = null;
  /**
   * Both widgets are replaced with new wrappers in _globals before activity_create loads the
   * layout.
   */
  public anywheresoftware.b4a.objects.LabelWrapper _lbldireccion = null;
  public anywheresoftware.b4a.objects.WebViewWrapper _webmapa = null;
  
  public static Class<?> getObject()
  {
    return viewmap.class;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Set before anything else, so that WaitForLayout and the event subs find this instance.
    mostCurrent = this;
    if (processBA == null)
    {
      processBA = new BA(getApplicationContext(), null, null, "firebase.b4a.sotillo", "firebase.b4a.sotillo.viewmap");
      processBA.loadHtSubs(getClass());
    }
    // Kept paused until afterFirstLayout clears it just before raising the first resume.
    processBA.setActivityPaused(true);
    if (!includeTitle) {
      // Android requires requestFeature before setContentView, which is called below, or it
      // throws.
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    layout = new BALayout(this);
    setContentView(layout);
    // Cleared so that the runnable posted below runs the create sequence for this new instance.
    afterFirstLayout = false;
    WaitForLayout wl = new WaitForLayout();
    // wl is passed to the starter helper as well, and it is posted here after 5 ms only when the
    // call returns true.
    if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false)) {
      BA.handler.postDelayed(wl, 5L);
    }
  }
  
  /**
   * Polls on the main handler every 5 ms until the layout has been measured, then runs the create
   * sequence once; it stops early if the activity was paused in the meantime.
   */
  static class WaitForLayout
    implements Runnable
  {
    public void run()
    {
      if ((viewmap.afterFirstLayout) || (viewmap.mostCurrent == null)) {
        return;
      }
      // Width 0 means no layout pass has happened yet, so it tries again: a first try at 5 ms,
      // then 10 ms, and so on until the width is set.
      if (viewmap.mostCurrent.layout.getWidth() == 0)
      {
        BA.handler.postDelayed(this, 5L);
        return;
      }
      viewmap.afterFirstLayout = true;
      viewmap.mostCurrent.afterFirstLayout();
    }
  }
  
  /**
   * The order matters: the activity BA and its wrapper must exist before the globals and
   * activity_create subs use them, and the widget wrappers from _globals must exist before
   * activity_create loads the layout into them.
   */
  private void afterFirstLayout()
  {
    if (this == mostCurrent)
    {
      this.activityBA = new BA(this, this.layout, processBA, "firebase.b4a.sotillo", "firebase.b4a.sotillo.viewmap");
      // Held weakly, so the process-wide BA does not keep a destroyed activity alive.
      processBA.sharedProcessBA.activityBA = new WeakReference(this.activityBA);
      this._activity = new ActivityWrapper(this.activityBA, "activity");
      initializeProcessGlobals();
      initializeGlobals();
      BA.LogInfo("** Activity (viewmap) Create, isFirst = " + isFirst + " **");
      processBA.raiseEvent2(null, true, "activity_create", false, new Object[] { Boolean.valueOf(isFirst) });
      isFirst = false;
      // Checked again because activity_create may have finished this activity or started another,
      // and the onPause that follows clears mostCurrent; in that case no resume is raised.
      if (this == mostCurrent)
      {
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (viewmap) Resume **");
        processBA.raiseEvent(null, "activity_resume", new Object[0]);
      }
    }
  }
  
  /**
   * On a first start activityBA is still null, so the resume event comes from afterFirstLayout
   * instead; this path handles only later resumes.
   */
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
  
  /**
   * Does nothing before the create sequence has run, or when another instance is current, so pause
   * is raised only for the activity that got resume.
   */
  public void onPause()
  {
    super.onPause();
    if ((this._activity == null) || (this != mostCurrent)) {
      return;
    }
    // isFinishing lets the pause sub tell closing apart from going to the background.
    processBA.raiseEvent2(this._activity, true, "activity_pause", false, new Object[] { Boolean.valueOf(isFinishing()) });
    processBA.setActivityPaused(true);
    // Clearing it also makes a still-pending WaitForLayout return without creating anything.
    mostCurrent = null;
  }
  
  /**
   * Looks up "<package>.main" by reflection and calls its static initializeProcessGlobals. Any
   * failure, such as a missing class or method, is rethrown unchecked and ends the create
   * sequence.
   */
  public static void initializeProcessGlobals()
  {
    try
    {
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
    return "";
  }
  
  /**
   * Runs on every create, so each instance gets fresh wrappers; it needs mostCurrent to be set.
   */
  public static String _globals()
    throws Exception
  {
    mostCurrent._lbldireccion = new anywheresoftware.b4a.objects.LabelWrapper();
    mostCurrent._webmapa = new anywheresoftware.b4a.objects.WebViewWrapper();
    return "";
  }
  
  /**
   * firstTime is not used. The gps fields are read only here, so a position that changes later
   * shows only when the activity is created again.
   */
  public static String _activity_create(boolean firstTime)
    throws Exception
  {
    mostCurrent._activity.LoadLayout("ViewMap", mostCurrent.activityBA);
    
    mostCurrent._lbldireccion.setText(BA.ObjectToCharSequence(gps._direccionconsultada));
    // Latitude and longitude each appear twice: as mlat/mlon and in the "#map=17/lat/lon"
    // fragment, which sets zoom 17 on that point.
    mostCurrent._webmapa.LoadUrl("https://www.openstreetmap.org/?mlat=" + BA.NumberToString(gps._latitud) + "&mlon=" + BA.NumberToString(gps._longitud) + "#map=17/" + BA.NumberToString(gps._latitud) + "/" + BA.NumberToString(gps._longitud));
    return "";
  }
}
