/*
 * Activity for editing the patrol type and the medium used, both kept in starter. onCreate sets a
 * full-screen BALayout, and WaitForLayout polls every 5 ms until the layout has a width.
 * afterFirstLayout then creates the activity BA and runs globals and activity_create, which loads
 * ModoPatrullaje and fills both fields. The save button copies the trimmed texts to starter, asks
 * it to save them and finishes. mostCurrent and the static processBA link the instance callbacks
 * to the static subs.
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
 * Change of the patrol type and the medium used, saved in the locator web service.
 */
public class modopatrullaje
  extends Activity
  implements B4AActivity
{
  /**
   * The instance the static subs act on. onCreate and onResume set it and onPause clears it, so a
   * static sub run while paused finds null.
   */
  public static modopatrullaje mostCurrent;
  /**
   * Limits afterFirstLayout to one call per onCreate, which resets it.
   */
  static boolean afterFirstLayout;
  public static final boolean fullScreen = true;
  public static final boolean includeTitle = false;
  /**
   * Gives true to the process's first activity_create only; it is cleared right after that event
   * is raised.
   */
  static boolean isFirst = true;
  /**
   * Created once per process with this class's sub table; later instances reuse it.
   */
  public static BA processBA;
  BALayout layout;
  BA activityBA;
  ActivityWrapper _activity;
  public Common __c = null;
  public anywheresoftware.b4a.objects.EditTextWrapper _txttipopatrulla = null;
  public anywheresoftware.b4a.objects.EditTextWrapper _txtmediousado = null;
  
  public static Class<?> getObject()
  {
    return modopatrullaje.class;
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mostCurrent = this;
    if (processBA == null)
    {
      processBA = new BA(getApplicationContext(), null, null, "firebase.b4a.sotillo", "firebase.b4a.sotillo.modopatrullaje");
      processBA.loadHtSubs(getClass());
    }
    // Stays marked paused until afterFirstLayout clears it.
    processBA.setActivityPaused(true);
    if (!includeTitle) {
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    layout = new BALayout(this);
    setContentView(layout);
    afterFirstLayout = false;
    WaitForLayout wl = new WaitForLayout();
    // The first poll is posted here only when the starter helper returns true; wl is also handed
    // to the helper.
    if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false)) {
      BA.handler.postDelayed(wl, 5L);
    }
  }
  
  static class WaitForLayout
    implements Runnable
  {
    public void run()
    {
      // Stops if the layout was already handled or the activity was paused and cleared in the
      // meantime.
      if ((modopatrullaje.afterFirstLayout) || (modopatrullaje.mostCurrent == null)) {
        return;
      }
      // A width of 0 means no layout pass yet, so it polls again 5 ms later.
      if (modopatrullaje.mostCurrent.layout.getWidth() == 0)
      {
        BA.handler.postDelayed(this, 5L);
        return;
      }
      modopatrullaje.afterFirstLayout = true;
      modopatrullaje.mostCurrent.afterFirstLayout();
    }
  }
  
  private void afterFirstLayout()
  {
    // An instance that lost mostCurrent before its first layout never gets a BA, so its later
    // onResume and onPause do nothing.
    if (this == mostCurrent)
    {
      this.activityBA = new BA(this, this.layout, processBA, "firebase.b4a.sotillo", "firebase.b4a.sotillo.modopatrullaje");
      // Other modules reach the current activity's BA through the shared process BA, which holds
      // only a weak reference.
      processBA.sharedProcessBA.activityBA = new WeakReference(this.activityBA);
      this._activity = new ActivityWrapper(this.activityBA, "activity");
      // Main's process globals are initialised by reflection on <package>.main, and any failure is
      // rethrown as a RuntimeException.
      initializeProcessGlobals();
      initializeGlobals();
      BA.LogInfo("** Activity (modopatrullaje) Create, isFirst = " + isFirst + " **");
      processBA.raiseEvent2(null, true, "activity_create", false, new Object[] { Boolean.valueOf(isFirst) });
      isFirst = false;
      // Checked again because onPause may have cleared mostCurrent while activity_create ran.
      if (this == mostCurrent)
      {
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (modopatrullaje) Resume **");
        processBA.raiseEvent(null, "activity_resume", new Object[0]);
      }
    }
  }
  
  public void onResume()
  {
    super.onResume();
    mostCurrent = this;
    // Before the first layout activityBA is null, and the resume event is left to
    // afterFirstLayout.
    if (this.activityBA != null)
    {
      processBA.setActivityPaused(false);
      processBA.raiseEvent(this._activity, "activity_resume", new Object[0]);
    }
  }
  
  public void onPause()
  {
    super.onPause();
    if ((this._activity == null) || (this != mostCurrent)) {
      return;
    }
    // The pause event carries isFinishing, which is true after _btngrabar_click calls Finish.
    processBA.raiseEvent2(this._activity, true, "activity_pause", false, new Object[] { Boolean.valueOf(isFinishing()) });
    processBA.setActivityPaused(true);
    mostCurrent = null;
  }
  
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
  
  public static String _globals()
    throws Exception
  {
    mostCurrent._txttipopatrulla = new anywheresoftware.b4a.objects.EditTextWrapper();
    mostCurrent._txtmediousado = new anywheresoftware.b4a.objects.EditTextWrapper();
    return "";
  }
  
  public static String _activity_create(boolean firstTime)
    throws Exception
  {
    // The layout must load before setText, because LoadLayout binds the wrappers created in
    // _globals to its views.
    mostCurrent._activity.LoadLayout("ModoPatrullaje", mostCurrent.activityBA);
    
    mostCurrent._txttipopatrulla.setText(BA.ObjectToCharSequence(starter._tipopatrulla));
    mostCurrent._txtmediousado.setText(BA.ObjectToCharSequence(starter._mediousado));
    return "";
  }
  
  public static String _btngrabar_click()
    throws Exception
  {
    // starter's fields are set before the call, so the saving sub reads the new values.
    starter._tipopatrulla = mostCurrent._txttipopatrulla.getText().trim();
    starter._mediousado = mostCurrent._txtmediousado.getText().trim();
    Common.CallSubNew(processBA, starter.getObject(), "GrabarTipoPatrullayMedioUsadoDesdeBaseDatos");
    // Finishing raises activity_pause with true, and under Launcher.run this pops the activity and
    // resumes the one below.
    mostCurrent._activity.Finish();
    return "";
  }
}
