/*
 * Runs the app's main screen by passing Android activity callbacks to the event dispatcher in
 * processBA and showing status that the gps and starter classes publish as static fields. onCreate
 * builds processBA once per process, then WaitForLayout polls until the layout has a size. After
 * that, afterFirstLayout runs the process globals, the per-activity globals, activity_create and
 * activity_resume in that order; later resumes go through ResumeMessage instead. The static
 * mostCurrent points at the showing instance and is cleared on pause, so every static sub below
 * reaches its views through it. A one-second timer copies readings and flags into the views, and
 * gps._detenido, set by connectivity events and an HTTP check, picks the internet LED colour.
 */
package firebase.b4a.sotillo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.phone.PhoneEvents;

import b4a.example.singleled;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import uk.co.martinpearman.b4a.location.AddressWrapper;
import uk.co.martinpearman.b4a.location.GeocoderWrapper;

public class main
  extends Activity
  implements B4AActivity
{
  /**
   * Set by onCreate and onResume and cleared in onPause, so it is null while this screen is
   * paused; static subs that touch views depend on it being non-null.
   */
  public static main mostCurrent;
  /**
   * Reset by each onCreate and set by WaitForLayout once the layout has a measured width, so the
   * start-up sequence in afterFirstLayout runs once per instance.
   */
  static boolean afterFirstLayout;
  /**
   * Caches whether the activity_keyup sub exists. It is null until the first key event and then
   * fixed for this instance; onKeySubExist does the same for activity_keypress.
   */
  private Boolean onKeyUpSubExist = null;
  private Boolean onKeySubExist = null;
  public static final boolean fullScreen = true;
  public static final boolean includeTitle = false;
  /**
   * Holds an instance that was paused without finishing. The next onCreate finishes it if it is a
   * different object, so only one instance stays alive; onDestroy clears it.
   */
  public static WeakReference<Activity> previousOne = null;
  /**
   * True only until the first activity_create of the process has been raised.
   */
  static boolean isFirst = true;
  /**
   * Process-wide dispatcher, created by the first onCreate when it is null and reused by later
   * instances.
   */
  public static BA processBA;
  BALayout layout;
  /**
   * Per-instance dispatcher built in afterFirstLayout. It stays null before the first layout,
   * which is how onResume tells the first resume, raised by afterFirstLayout, from later ones.
   */
  BA activityBA;
  ActivityWrapper _activity;
  ArrayList<B4AMenuItem> menuItems;
  private static boolean processGlobalsRun = false;
  public Common __c = null;
  /**
   * Sound checkbox state. It is static, so it survives new instances; _refrescartituloponersonido
   * pushes it back into the checkbox.
   */
  public static boolean _sonidofondo = false;
  public static PhoneEvents _pe = null;
  public static GeocoderWrapper _geocoder1 = null;
  public static anywheresoftware.b4a.objects.Timer _timer1 = null;
  public static anywheresoftware.b4a.objects.Timer _timer2 = null;
  public static anywheresoftware.b4a.objects.Timer _timercheckversion = null;
  /**
   * Filled from Imei.txt by _leerimei. An empty value means the device is not registered yet, and
   * create then opens registrargps.
   */
  public static String _imei = "";
  /**
   * Defaults to 10 in _process_globals and is replaced by the second field of Imei.txt.
   */
  public static int _latencia = 0;
  /**
   * Third field of Imei.txt, trimmed. When it is empty, resume hides the patrol-mode button.
   */
  public static String _nif = "";
  public static PhoneEvents _evenementphone = null;
  /**
   * Set in _globals and passed to checkversion on create and on every version-check tick.
   */
  public static int _version = 0;
  public static String _fechaversion = "";
  public ButtonWrapper _btnaltitud = null;
  public ButtonWrapper _btnpause = null;
  public ButtonWrapper _lblimei = null;
  public ButtonWrapper _buttonok = null;
  public PanelWrapper _panel1 = null;
  public LabelWrapper _lblbateria = null;
  public checkversion _chequearversion = null;
  public LabelWrapper _lblversion = null;
  public ButtonWrapper _btnvedmed = null;
  public LabelWrapper _lblvermapa = null;
  public ButtonWrapper _button2 = null;
  public LabelWrapper _lblmensajetarea = null;
  public LabelWrapper _lbtipotarea = null;
  public PanelWrapper _paneltarea = null;
  public LabelWrapper _lblniftitular = null;
  public ImageViewWrapper _imageview1 = null;
  public ImageViewWrapper _imageview2 = null;
  public singleled _singleledinternet = null;
  public singleled _singleledgps = null;
  public CompoundButtonWrapper.CheckBoxWrapper _chksonidoenviar = null;
  public ButtonWrapper _btnmedio = null;
  public LabelWrapper _lblnumenvios = null;
  public starter _starter = null;
  public registrargps _registrargps = null;
  public viewmap _viewmap = null;
  public viewmaprequirimiento _viewmaprequirimiento = null;
  public modopatrullaje _modopatrullaje = null;
  public gps _gps = null;
  public httputils2service _httputils2service = null;
  
  public static Class<?> getObject()
  {
    return main.class;
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Registered hooks get the key first; a true result consumes it before any sub is asked.
    if (processBA.runHook("onkeydown", this, new Object[] { Integer.valueOf(keyCode), event })) {
      return true;
    }
    if (this.onKeySubExist == null) {
      this.onKeySubExist = Boolean.valueOf(processBA.subExists("activity_keypress"));
    }
    if (this.onKeySubExist.booleanValue())
    {
      // With a keypress sub present on API 18 and later, back is posted to the handler and
      // consumed at once, so the sub runs after the current key dispatch has returned. If the sub
      // then declines, runDirectly finishes the activity.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2))
      {
        HandleKeyDelayed hk = new HandleKeyDelayed();
        hk.kc = keyCode;
        BA.handler.post(hk);
        return true;
      }
      // Other keys, and back on older APIs, go to the sub synchronously so its answer decides the
      // return value.
      if (new HandleKeyDelayed().runDirectly(keyCode)) {
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (processBA.runHook("onkeyup", this, new Object[] { Integer.valueOf(keyCode), event })) {
      return true;
    }
    if (this.onKeyUpSubExist == null) {
      this.onKeyUpSubExist = Boolean.valueOf(processBA.subExists("activity_keyup"));
    }
    if (this.onKeyUpSubExist.booleanValue())
    {
      // The sub's Boolean result decides consumption. Null or true swallows the key; false passes
      // it to the platform.
      Boolean res = (Boolean)processBA.raiseEvent2(this._activity, false, "activity_keyup", false, new Object[] { Integer.valueOf(keyCode) });
      if ((res == null) || (res.booleanValue())) {
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }
  
  public void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // Replaces the stored intent so later getIntent calls see the newest launch.
    setIntent(intent);
    processBA.runHook("onnewintent", this, new Object[] { intent });
  }
  
  public void onPause()
  {
    super.onPause();
    // A pause before afterFirstLayout has built _activity raises nothing.
    if (this._activity == null) {
      return;
    }
    // Only the showing instance reports a pause; a stale instance paused after another took over
    // stays silent.
    if (this == mostCurrent)
    {
      Msgbox.dismiss(true);
      BA.LogInfo("** Activity (main) Pause, UserClosed = " + this.activityBA.activity.isFinishing() + " **");
      if (mostCurrent != null) {
        // The argument is isFinishing, so the sub gets true when the screen is closing and false
        // when it is only being hidden.
        processBA.raiseEvent2(this._activity, true, "activity_pause", false, new Object[] { Boolean.valueOf(this.activityBA.activity.isFinishing()) });
      }
      processBA.setActivityPaused(true);
      mostCurrent = null;
      if (!this.activityBA.activity.isFinishing()) {
        // Kept only when the instance is not finishing, so a later onCreate can finish this
        // leftover copy.
        previousOne = new WeakReference(this);
      }
      Msgbox.isDismissing = false;
      processBA.runHook("onpause", this, null);
    }
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    previousOne = null;
    processBA.runHook("ondestroy", this, null);
  }
  
  public void onResume()
  {
    super.onResume();
    mostCurrent = this;
    Msgbox.isDismissing = false;
    // On the first resume activityBA is still null, because afterFirstLayout raises
    // activity_resume itself. Later resumes post the event so it runs after the current lifecycle
    // call returns.
    if (this.activityBA != null)
    {
      ResumeMessage rm = new ResumeMessage(mostCurrent);
      BA.handler.post(rm);
    }
    processBA.runHook("onresume", this, null);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    processBA.onActivityResult(requestCode, resultCode, data);
    processBA.runHook("onactivityresult", this, new Object[] { Integer.valueOf(requestCode), Integer.valueOf(resultCode) });
  }
  
  private static void initializeGlobals()
  {
    // Asks processBA to run the per-activity globals sub, which gives each new instance fresh view
    // wrappers.
    processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // One event is raised per permission. The two arrays are read by the same index.
    for (int i = 0; i < permissions.length; i++)
    {
      Object[] o = new Object[] { permissions[i], Boolean.valueOf(grantResults[i] == PackageManager.PERMISSION_GRANTED) };
      processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
    }
  }
  
  public void addMenuItem(B4AMenuItem item)
  {
    // Created on first use; items added before the menu is built are turned into entries by
    // onCreateOptionsMenu.
    if (this.menuItems == null) {
      this.menuItems = new ArrayList();
    }
    this.menuItems.add(item);
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    try
    {
      // The action bar home button is enabled through reflection, and only when a handler sub
      // exists. Any reflection failure is printed and the menu is still built.
      if (processBA.subExists("activity_actionbarhomeclick"))
      {
        Class<?> c = Class.forName("android.app.ActionBar");
        Method m = c.getMethod("setHomeButtonEnabled", new Class[] { Boolean.TYPE });
        Object o = getClass().getMethod("getActionBar", new Class[0]).invoke(this, new Object[0]);
        m.invoke(o, new Object[] { Boolean.valueOf(true) });
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (processBA.runHook("oncreateoptionsmenu", this, new Object[] { menu })) {
      return true;
    }
    // Returning false when no items were added means no options menu is shown.
    if (this.menuItems == null) {
      return false;
    }
    for (B4AMenuItem bmi : this.menuItems)
    {
      MenuItem mi = menu.add(bmi.title);
      if (bmi.drawable != null) {
        mi.setIcon(bmi.drawable);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        try
        {
          // Items flagged for the bar are shown in the action bar when there is room (API 11 and
          // later); a reflection failure leaves the item in the overflow menu.
          if (bmi.addToBar)
          {
            Method m = MenuItem.class.getMethod("setShowAsAction", new Class[] { Integer.TYPE });
            m.invoke(mi, new Object[] { Integer.valueOf(MenuItem.SHOW_AS_ACTION_IF_ROOM) });
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // Event names are lowercased with BA.cul, so the listener raises, for example, save_click
      // for an item named Save.
      mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
    }
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The platform home id routes the action bar home button to its own event.
    if (item.getItemId() == android.R.id.home)
    {
      processBA.raiseEvent(null, "activity_actionbarhomeclick");
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] { menu });
    return true;
  }
  
  protected void onStart()
  {
    super.onStart();
    processBA.runHook("onstart", this, null);
  }
  
  protected void onStop()
  {
    super.onStop();
    processBA.runHook("onstop", this, null);
  }
  
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    if (processBA.subExists("activity_windowfocuschanged")) {
      processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, new Object[] { Boolean.valueOf(hasFocus) });
    }
  }
  
  /**
   * Returns true when any of the five activities has a non-null mostCurrent, that is, when one of
   * them is between resume and pause.
   */
  public static boolean isAnyActivityVisible()
  {
    boolean vis = false;
    
    vis = (vis) || (mostCurrent != null);
    vis = (vis) || (registrargps.mostCurrent != null);
    vis = (vis) || (viewmap.mostCurrent != null);
    vis = (vis) || (viewmaprequirimiento.mostCurrent != null);
    vis = (vis) || (modopatrullaje.mostCurrent != null);
    return vis;
  }
  
  public static String _activity_create(boolean firstTime)
    throws Exception
  {
    // Registers this screen for the connectivity events handled by _pe_connectivitychanged, then
    // loads the stored identity before any branch reads _imei.
    _pe.Initialize(processBA, "PE");
    _leerimei();
    
    GradientDrawable gradtext = new GradientDrawable();
    
    gradtext.Initialize(BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class, "LEFT_RIGHT"), new int[] { Common.Colors.White, Common.Colors.Green });
    gradtext.setCornerRadius(Common.DipToCurrent(3));
    
    ColorDrawable colormenu = new ColorDrawable();
    colormenu.Initialize(Common.Colors.DarkGray, Common.DipToCurrent(3));
    // The version check, its five-minute timer (300000 ms) and the geocoder are set up only on the
    // first create of the process; later creates reuse them.
    if (firstTime)
    {
      mostCurrent._chequearversion._initialize(processBA, "GPSPOL", _version);
      _timercheckversion.Initialize(processBA, "TimeCheckVersion", 300000L);
      
      _geocoder1.Initialize(processBA, "Geocoder1");
      // An empty id, or the literal xxxxx, means registration has not been done, so the user is
      // sent to registrargps and the gps service is not started.
      if (((_imei.equals("")) || (_imei.equals("xxxxx"))))
      {
        Common.StartActivity(processBA, registrargps.getObject());
      }
      else
      {
        mostCurrent._chequearversion._initialize(processBA, "GPSPOL", _version);
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence("GPSPol"));
        
        // With a known id the gps service is started, and starter is asked to subscribe with the
        // nif and id and to load patrol types and means from its database.
        Common.StartService(processBA, gps.getObject());
        
        Common.CallSubNew3(processBA, starter.getObject(), "Subscripciones", _nif, _imei);
        
        Common.CallSubNew(processBA, starter.getObject(), "CargarTipoPatrullayMedioUsadoDesdeBaseDatos");
      }
    }
    return "";
  }
  
  public static String _activity_pause(boolean userClosed)
    throws Exception
  {
    return "";
  }
  
  public static String _activity_resume()
    throws Exception
  {
    // Starts the connectivity check. It returns at its WaitFor, so any LED change it makes happens
    // after the layout below has loaded.
    _comprobarconexioninternet();
    
    // The layout is reloaded on every resume, and the refresh calls after it touch views that it
    // assigns.
    mostCurrent._activity.LoadLayout("Principal", mostCurrent.activityBA);
    
    _refrescartituloponersonido();
    _refrescarleds();
    
    mostCurrent._panel1.setHeight(Common.DipToCurrent(150));
    
    _evenementphone.Initialize(processBA, "EvenementPhone");
    // Timers and the gps service start only for a registered device; an unregistered one shows the
    // layout and nothing else.
    if (!_imei.equals(""))
    {
      _timercheckversion.setEnabled(true);
      // Shows the version date followed by c. and the version number taken from _globals.
      mostCurrent._lblversion.setText(BA.ObjectToCharSequence(_fechaversion + "c." + BA.NumberToString(_version)));
      mostCurrent._activity.setTitle(BA.ObjectToCharSequence("GPSPol"));
      Common.StartService(processBA, gps.getObject());
      
      mostCurrent._lblimei.setText(BA.ObjectToCharSequence(_imei));
      try
      {
        // Setting gps._detenido to false clears the stopped flag before ticking starts; the
        // connectivity check or event may set it back to true.
        gps._detenido = false;
        // timer1 drives _timer_tick every 1000 ms. timer2 is only initialized here; the checkbox
        // handler enables it, and its tick disables it again, which makes it a one-shot 500 ms
        // delay.
        _timer1.Initialize(processBA, "Timer", 1000L);
        _timer1.setEnabled(true);
        _timer2.Initialize(processBA, "Timer2", 500L);
      }
      catch (Exception e)
      {
        processBA.setLastException(e);
      }
      if (_nif.equals("")) {
        mostCurrent._btnmedio.setVisible(false);
      }
    }
    mostCurrent._activity.Invalidate();
    return "";
  }
  
  public static String _btnmedio_click()
    throws Exception
  {
    Common.StartActivity(processBA, modopatrullaje.getObject());
    return "";
  }
  
  public static String _btnoktarea_click()
    throws Exception
  {
    // Sends the task reply through starter, hides the task panel and stops the alert sound that
    // starter plays.
    Common.CallSubNew(processBA, starter.getObject(), "MandarRespuestaTarea");
    mostCurrent._paneltarea.setVisible(false);
    mostCurrent._paneltarea.Invalidate();
    
    starter._stopsound();
    return "";
  }
  
  public static String _btnvedmed_click()
    throws Exception
  {
    // Asks for one address (max results 1) with tag 1 for the position held by gps; the answer
    // arrives in _geocoder1_geocodedone.
    _geocoder1.GetFromLocation(processBA, gps._latitud, gps._longitud, 1, 1);
    return "";
  }
  
  public static String _button1_click()
    throws Exception
  {
    Common.StartActivity(processBA, registrargps.getObject());
    return "";
  }
  
  public static String _button2_click()
    throws Exception
  {
    Common.StartActivity(processBA, registrargps.getObject());
    return "";
  }
  
  public static String _buttonok_click()
    throws Exception
  {
    // Clearing the flag stops the next _timer_tick from showing the requirement panel again before
    // the map opens.
    starter._hayrequerimiento = false;
    Common.StartActivity(processBA, viewmaprequirimiento.getObject());
    starter._stopsound();
    mostCurrent._panel1.setVisible(false);
    return "";
  }
  
  public static String _chksonidoenviar_checkedchange(boolean checked)
    throws Exception
  {
    // Stores the choice, then enables timer2 so the checkbox is redrawn from _sonidofondo again
    // about 500 ms later.
    _sonidofondo = checked;
    mostCurrent._chksonidoenviar.Invalidate();
    mostCurrent._activity.Invalidate();
    _timer2.setEnabled(true);
    return "";
  }
  
  public static void _comprobarconexioninternet()
    throws Exception
  {
    // Runs the check as a resumable sub with no parent instance; its state machine reads only
    // static fields.
    new ResumableSub_ComprobarConexionInternet(null).resume(processBA, null);
  }
  
  /**
   * State flow: 0 starts the download and suspends at WaitFor, 7 takes the finished job from
   * result[0] and falls through to 1, 1 branches to 3 on success or 5 on failure, and 6 ends at
   * -1.
   */
  public static class ResumableSub_ComprobarConexionInternet
    extends BA.ResumableSub
  {
    public ResumableSub_ComprobarConexionInternet(main parent)
    {
      this.parent = parent;
    }
    
    main parent;
    httpjob _j = null;
    
    public void resume(BA ba, Object[] result)
      throws Exception
    {
      for (;;) {
        switch (this.state)
        {
        case -1: 
          return;
        case 0: 
          this.state = 1;
          
          this._j = new httpjob();
          this._j._initialize(main.processBA, "", main.getObject());
          // A 4000 ms timeout bounds the check, so a missing network is reported within about four
          // seconds.
          this._j._getrequest().setTimeout(4000);
          
          this._j._download("https://www.google.es");
          Common.WaitFor("jobdone", main.processBA, this, this._j);
          this.state = 7;
          return;
        case 7: 
          this.state = 1;
          // Case 7 has no break and falls into case 1, which reads _success from the job that
          // WaitFor delivered.
          this._j = ((httpjob)result[0]);
        case 1: 
          this.state = 6;
          if (this._j._success)
          {
            this.state = 3;
          }
          else
          {
            this.state = 5;
          }
          break;
        case 3: 
          this.state = 6;
          gps._detenido = false;
          break;
        case 5: 
          this.state = 6;
          // Failure marks gps as stopped before the LED is turned off. _ponericonointernetoff ends
          // with _refrescarleds, which reads this flag, so the order keeps the LED red.
          gps._detenido = true;
          main._ponericonointernetoff();
          break;
        case 6: 
          this.state = -1;
        }
      }
    }
  }
  
  public static void _jobdone(httpjob _j)
    throws Exception
  {}
  
  public static String _evenementphone_batterychanged(int _level, int _scale, boolean _plugged, IntentWrapper _intent)
    throws Exception
  {
    // Shows the raw level value as a percentage, so a level of 80 reads Batería: (80%); the scale
    // argument is not applied.
    mostCurrent._lblbateria.setText(BA.ObjectToCharSequence("Batería: (" + BA.NumberToString(_level) + "%)"));
    
    return "";
  }
  
  public static String _geocoder1_geocodedone(AddressWrapper[] _addresseslist, Object _tag)
    throws Exception
  {
    // tag 1 is the lookup of the current position
    switch ((int) BA.ObjectToNumber(_tag))
    {
    case 1: 
      AddressWrapper _a = new AddressWrapper();
      // An empty result list leaves the consulted address unchanged and opens no map.
      if (_addresseslist.length > 0)
      {
        _a = _addresseslist[0];
        String _address = "";
        // The first one or two address lines are preferred. For example, lines Calle Mayor 1 and
        // Madrid give Calle Mayor 1 Madrid, and a third line is ignored.
        if (_a.getAddressLines().getSize() > 0)
        {
          _address = BA.ObjectToString(_a.getAddressLines().Get(0));
          if (_a.getAddressLines().getSize() > 1) {
            _address = _address + " " + BA.ObjectToString(_a.getAddressLines().Get(1));
          }
        }
        else
        {
          // With no address lines, the street, number, postal code and locality are joined with
          // spaces, skipping any that are null. The text can then start with a space if the street
          // is missing.
          if (_a.getThoroughfare() != null) {
            _address = _address + _a.getThoroughfare();
          }
          if (_a.getSubThoroughfare() != null) {
            _address = _address + " " + _a.getSubThoroughfare();
          }
          if (_a.getPostalCode() != null) {
            _address = _address + " " + _a.getPostalCode();
          }
          if (_a.getLocality() != null) {
            _address = _address + " " + _a.getLocality();
          }
        }
        // The map screen reads the text from gps._direccionconsultada, so it must be stored before
        // viewmap is started.
        gps._direccionconsultada = _address;
        Common.StartActivity(processBA, viewmap.getObject());
      }
      break;
    default: 
      break;
    }
    return "";
  }
  
  public static String _globals()
    throws Exception
  {
    // _version and _fechaversion are static but reset here on each activity creation, so their
    // values always come from this sub.
    _version = 522;
    mostCurrent._fechaversion = "v.2022.01.20";
    
    // Every view wrapper is replaced with a fresh uninitialized object; the layout load in resume
    // then binds them to the views.
    mostCurrent._btnaltitud = new ButtonWrapper();
    mostCurrent._btnpause = new ButtonWrapper();
    mostCurrent._lblimei = new ButtonWrapper();
    mostCurrent._buttonok = new ButtonWrapper();
    mostCurrent._panel1 = new PanelWrapper();
    mostCurrent._lblbateria = new LabelWrapper();
    mostCurrent._chequearversion = new checkversion();
    mostCurrent._lblversion = new LabelWrapper();
    
    mostCurrent._btnvedmed = new ButtonWrapper();
    mostCurrent._lblvermapa = new LabelWrapper();
    mostCurrent._button2 = new ButtonWrapper();
    mostCurrent._lblmensajetarea = new LabelWrapper();
    mostCurrent._lbtipotarea = new LabelWrapper();
    mostCurrent._paneltarea = new PanelWrapper();
    mostCurrent._lblniftitular = new LabelWrapper();
    mostCurrent._imageview1 = new ImageViewWrapper();
    mostCurrent._imageview2 = new ImageViewWrapper();
    mostCurrent._singleledinternet = new singleled();
    mostCurrent._singleledgps = new singleled();
    mostCurrent._chksonidoenviar = new CompoundButtonWrapper.CheckBoxWrapper();
    mostCurrent._btnmedio = new ButtonWrapper();
    mostCurrent._lblnumenvios = new LabelWrapper();
    return "";
  }
  
  public static String _imei_click()
    throws Exception
  {
    Common.StartActivity(processBA, registrargps.getObject());
    return "";
  }
  
  public static String _lblvermapa_click()
    throws Exception
  {
    _geocoder1.GetFromLocation(processBA, gps._latitud, gps._longitud, 1, 1);
    return "";
  }
  
  public static String _leerimei()
    throws Exception
  {
    try
    {
      // Imei.txt holds fields split on <>. For example, A1<>10<>B2 gives _imei A1, _latencia 10
      // and _nif B2, with _nif trimmed so a trailing newline does not count.
      String _texto = Common.File.ReadString(Common.File.getDirInternal(), "Imei.txt");
      String[] _arr = Common.Regex.Split("<>", _texto);
      _imei = _arr[0];
      _latencia = (int)Double.parseDouble(_arr[1]);
      _nif = _arr[2].trim();
    }
    catch (Exception e)
    {
      processBA.setLastException(e);
    }
    return "";
  }
  
  public static String _pause_click()
    throws Exception
  {
    CanvasWrapper.BitmapWrapper bmpquestion = new CanvasWrapper.BitmapWrapper();
    bmpquestion.Initialize(Common.File.getDirAssets(), "question.png");
    // switchObjectToInt returns the index of the matching value, so only the positive answer, at
    // index 0, takes case 0; any other answer matches no case and nothing happens.
    switch (BA.switchObjectToInt(Integer.valueOf(Common.Msgbox2(BA.ObjectToCharSequence("¿Quiere ocultar  la aplicación?"), BA.ObjectToCharSequence("Atención"), "Sí, por favor!", "", "No, Gracias!", bmpquestion.getObject(), mostCurrent.activityBA)), new Object[] { Integer.valueOf(Common.DialogResponse.POSITIVE) }))
    {
    case 0: 
      // A HOME intent in a new task moves the app to the background without finishing it.
      IntentWrapper i = new IntentWrapper();
      i.Initialize("android.intent.action.MAIN", "");
      i.AddCategory("android.intent.category.HOME");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Common.StartActivity(processBA, i.getObject());
      break;
    }
    return "";
  }
  
  public static String _pe_connectivitychanged(String event, String connectedstatenew, IntentWrapper intent)
    throws Exception
  {
    // Only the exact state CONNECTED counts as online; every other state marks gps as stopped and
    // shows the offline LED.
    if (connectedstatenew.equals("CONNECTED"))
    {
      gps._detenido = false;
      _ponericonointerneton();
    }
    else
    {
      gps._detenido = true;
      _ponericonointernetoff();
    }
    return "";
  }
  
  public static void _ponericonogpsoff()
    throws Exception
  {
    new ResumableSub_PonerIconoGpsOff(null).resume(processBA, null);
  }
  
  /**
   * Sets the GPS LED red and greys the text of button2, then sleeps 0 ms so the UI can repaint
   * before the sub ends at state 1.
   */
  public static class ResumableSub_PonerIconoGpsOff
    extends BA.ResumableSub
  {
    public ResumableSub_PonerIconoGpsOff(main parent)
    {
      this.parent = parent;
    }
    
    main parent;
    
    public void resume(BA ba, Object[] result)
      throws Exception
    {
      for (;;) {
        switch (this.state)
        {
        case -1: 
          return;
        case 0: 
          this.state = -1;
          
          main.mostCurrent._singleledgps._choice("r", false, 0);
          main.mostCurrent._singleledgps._mbase.Invalidate();
          
          main.mostCurrent._button2.setTextColor(Common.Colors.ARGB(255, 117, 127, 148));
          
          main.mostCurrent._activity.Invalidate();
          
          Common.Sleep(main.mostCurrent.activityBA, this, 0);
          this.state = 1;
          return;
        case 1: 
          this.state = -1;
        }
      }
    }
  }
  
  public static void _ponericonogpson()
    throws Exception
  {
    new ResumableSub_PonerIconoGpsOn(null).resume(processBA, null);
  }
  
  /**
   * Turns the GPS LED green and the text of button2 black, yields with Sleep 0, and on resuming at
   * state 1 refreshes the internet LED from gps._detenido.
   */
  public static class ResumableSub_PonerIconoGpsOn
    extends BA.ResumableSub
  {
    public ResumableSub_PonerIconoGpsOn(main parent)
    {
      this.parent = parent;
    }
    
    main parent;
    
    public void resume(BA ba, Object[] result)
      throws Exception
    {
      for (;;) {
        switch (this.state)
        {
        case -1: 
          return;
        case 0: 
          this.state = -1;
          
          main.mostCurrent._button2.setTextColor(Common.Colors.Black);
          
          main.mostCurrent._singleledgps._choice("g", false, 0);
          main.mostCurrent._singleledgps._mbase.Invalidate();
          main.mostCurrent._activity.Invalidate();
          
          Common.Sleep(main.mostCurrent.activityBA, this, 0);
          this.state = 1;
          return;
        case 1: 
          this.state = -1;
          main._refrescarleds();
        }
      }
    }
  }
  
  /**
   * Runs straight through with no yield: it shows a toast, sets the internet LED red and greys the
   * text of button2. The closing _refrescarleds turns the LED green again if gps._detenido is
   * false.
   */
  public static String _ponericonointernetoff()
    throws Exception
  {
    mostCurrent._activity.Invalidate();
    
    Common.ToastMessageShow(BA.ObjectToCharSequence("Sin conexión a Internet!"), true);
    
    mostCurrent._singleledinternet._choice("r", false, 0);
    mostCurrent._singleledinternet._mbase.Invalidate();
    
    mostCurrent._button2.setTextColor(Common.Colors.ARGB(255, 117, 127, 148));
    
    mostCurrent._activity.Invalidate();
    _refrescarleds();
    
    return "";
  }
  
  public static void _ponericonointerneton()
    throws Exception
  {
    new ResumableSub_PonerIconoInternetOn(null).resume(processBA, null);
  }
  
  /**
   * Shows a toast, sets the internet LED green and makes the text of button2 black, yields once,
   * then re-derives the LED from gps._detenido after resuming.
   */
  public static class ResumableSub_PonerIconoInternetOn
    extends BA.ResumableSub
  {
    public ResumableSub_PonerIconoInternetOn(main parent)
    {
      this.parent = parent;
    }
    
    main parent;
    
    public void resume(BA ba, Object[] result)
      throws Exception
    {
      for (;;) {
        switch (this.state)
        {
        case -1: 
          return;
        case 0: 
          this.state = -1;
          
          main.mostCurrent._activity.Invalidate();
          
          Common.ToastMessageShow(BA.ObjectToCharSequence("Conectado a Internet!"), true);
          
          main.mostCurrent._button2.setTextColor(Common.Colors.Black);
          
          main.mostCurrent._singleledinternet._choice("g", false, 0);
          main.mostCurrent._singleledinternet._mbase.Invalidate();
          main.mostCurrent._activity.Invalidate();
          
          Common.Sleep(main.mostCurrent.activityBA, this, 0);
          this.state = 1;
          return;
        case 1: 
          this.state = -1;
          main._refrescarleds();
        }
      }
    }
  }
  
  public static void initializeProcessGlobals()
  {
    // The flag makes the process globals of this activity and every listed class run only once per
    // process, even though each new instance calls this from afterFirstLayout.
    if (!processGlobalsRun)
    {
      processGlobalsRun = true;
      try
      {
        _process_globals();
        starter._process_globals();
        registrargps._process_globals();
        viewmap._process_globals();
        viewmaprequirimiento._process_globals();
        modopatrullaje._process_globals();
        gps._process_globals();
        httputils2service._process_globals();
      }
      catch (Exception e)
      {
        // A failure is rethrown unchecked, so it stops start-up instead of being logged; the flag
        // is already set, so no retry happens.
        throw new RuntimeException(e);
      }
    }
  }
  
  public static String _process_globals()
    throws Exception
  {
    _sonidofondo = false;
    
    _pe = new PhoneEvents();
    
    _geocoder1 = new GeocoderWrapper();
    
    _timer1 = new anywheresoftware.b4a.objects.Timer();
    
    _timer2 = new anywheresoftware.b4a.objects.Timer();
    
    _timercheckversion = new anywheresoftware.b4a.objects.Timer();
    
    _imei = "";
    
    // 10 is the fallback for _latencia when Imei.txt cannot be read.
    _latencia = 10;
    
    _nif = "";
    
    _evenementphone = new PhoneEvents();
    return "";
  }
  
  public static String _refrescarleds()
    throws Exception
  {
    // The internet LED follows only gps._detenido: green when it is false, red when it is true.
    if (gps._detenido == false)
    {
      mostCurrent._singleledinternet._choice("g", false, 0);
      mostCurrent._singleledinternet._mbase.Invalidate();
    }
    else
    {
      mostCurrent._singleledinternet._choice("r", false, 0);
      mostCurrent._singleledinternet._mbase.Invalidate();
    }
    return "";
  }
  
  public static String _refrescartituloponersonido()
    throws Exception
  {
    // Pushes the stored sound choice into the checkbox and redraws both the checkbox and the
    // activity.
    mostCurrent._chksonidoenviar.setChecked(_sonidofondo);
    mostCurrent._chksonidoenviar.Invalidate();
    mostCurrent._activity.Invalidate();
    mostCurrent._chksonidoenviar.Invalidate();
    mostCurrent._activity.Invalidate();
    mostCurrent._chksonidoenviar.Invalidate();
    mostCurrent._activity.Invalidate();
    return "";
  }
  
  public static String _timecheckversion_tick()
    throws Exception
  {
    // Re-running the initializer on every tick (every 300000 ms) is what repeats the version check
    // for the current version.
    mostCurrent._chequearversion._initialize(processBA, "GPSPOL", _version);
    return "";
  }
  
  public static String _timer_tick()
    throws Exception
  {
    // Refreshed every second, so the label shows _nif in brackets, for example (B2), even when gps
    // is stopped.
    mostCurrent._lblniftitular.setText(BA.ObjectToCharSequence("(" + _nif + ")"));
    // Readings are updated only while gps is not stopped; otherwise the views keep their last
    // values and only the checkbox and LED are refreshed.
    if (gps._detenido == false)
    {
      if (gps._hayseñalgps)
      {
        _ponericonogpson();
        
        String _altitud = BA.NumberToString(gps._altitud);
        // An altitude of exactly 0 is shown as 0. Any other value is lowered by 50 and shown
        // rounded with no decimals, for example 650.3 becomes 600.3 and is shown as 600. A nonzero
        // reading also reveals the map label.
        if (_altitud.equals(BA.NumberToString(0))) {
          _altitud = BA.NumberToString(0);
        } else {
          mostCurrent._lblvermapa.setVisible(true);
          _altitud = BA.NumberToString(Double.parseDouble(_altitud) - 50.0D);
        }
        mostCurrent._btnaltitud.setText(BA.ObjectToCharSequence(Common.NumberFormat(Double.parseDouble(_altitud), 0, 0)));
        
        DateTime.setDateFormat("HH:mm");
        
        // Speed is multiplied by 3.6 and shown with at most one decimal, so 10 is shown as 36.
        mostCurrent._btnvedmed.setText(BA.ObjectToCharSequence(Common.NumberFormat(gps._velocidadactual * 3.6D, 1, 0)));
        // Any comma separators become dots, so 12345 sends is shown as 12.345 envíos.
        String _numenvios = Common.NumberFormat(gps._numenvios, 0, 0).replace(",", ".");
        
        mostCurrent._button2.setText(BA.ObjectToCharSequence("Localizador "));
        
        mostCurrent._lblnumenvios.setText(BA.ObjectToCharSequence(_numenvios + " envíos"));
        if ((int)Double.parseDouble(Common.NumberFormat(gps._velocidadactual * 3.6D, 1, 0)) < 2) {}
        // A pending requirement is cleared in starter and shown once on panel1; _buttonok_click
        // handles the response.
        if (starter._hayrequerimiento)
        {
          Common.CallSubNew(processBA, starter.getObject(), "BorrarRequerimiento");
          mostCurrent._buttonok.setText(BA.ObjectToCharSequence("Ver Mapa"));
          mostCurrent._panel1.setVisible(true);
          mostCurrent._panel1.BringToFront();
          mostCurrent._panel1.Invalidate();
        }
        // A non-empty task type shows the task panel with the type and message. starter then
        // clears the task so the next tick does not show it again.
        if (!starter._tipotarea.equals(""))
        {
          mostCurrent._paneltarea.setVisible(true);
          mostCurrent._paneltarea.BringToFront();
          mostCurrent._paneltarea.Invalidate();
          
          mostCurrent._lbtipotarea.setText(BA.ObjectToCharSequence(starter._tipotarea));
          mostCurrent._lblmensajetarea.setText(BA.ObjectToCharSequence(starter._mensajetarea));
          Common.CallSubNew(processBA, starter.getObject(), "BorrarTarea");
        }
      }
      else
      {
        _ponericonogpsoff();
      }
    }
    _refrescartituloponersonido();
    _refrescarleds();
    
    return "";
  }
  
  public static String _timer2_tick()
    throws Exception
  {
    // Disabling the timer first makes this a single delayed refresh after each checkbox change.
    _timer2.setEnabled(false);
    _refrescartituloponersonido();
    return "";
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mostCurrent = this;
    // The process dispatcher is created only by the first instance, which also sets the device
    // scale for layouts. Later instances instead finish any paused earlier copy held in
    // previousOne.
    if (processBA == null)
    {
      processBA = new BA(getApplicationContext(), null, null, "firebase.b4a.sotillo", "firebase.b4a.sotillo.main");
      
      processBA.loadHtSubs(getClass());
      float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
      BALayout.setDeviceScale(deviceScale);
    }
    else if (previousOne != null)
    {
      Activity p = previousOne.get();
      if ((p != null) && (p != this))
      {
        BA.LogInfo("Killing previous instance (main).");
        p.finish();
      }
    }
    // The activity counts as paused until afterFirstLayout or ResumeMessage sets it running.
    processBA.setActivityPaused(true);
    processBA.runHook("oncreate", this, null);
    // Window features must be requested before setContentView. No title and fullscreen match
    // includeTitle and fullScreen.
    if (!includeTitle) {
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // The shared dispatcher forgets the old activity dispatcher until afterFirstLayout sets the
    // new one.
    processBA.sharedProcessBA.activityBA = null;
    layout = new BALayout(this);
    setContentView(layout);
    afterFirstLayout = false;
    WaitForLayout wl = new WaitForLayout();
    // WaitForLayout is posted after 5 ms only when the starter helper says it may proceed now;
    // otherwise the helper is given wl and runs it itself.
    if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false)) {
      BA.handler.postDelayed(wl, 5L);
    }
  }
  
  /**
   * Polls every 5 ms until the layout has a nonzero width. It stops early if layout already
   * finished or no instance is current, then pins the layout params to the measured size before
   * running afterFirstLayout.
   */
  static class WaitForLayout
    implements Runnable
  {
    public void run()
    {
      if (main.afterFirstLayout) {
        return;
      }
      if (main.mostCurrent == null) {
        return;
      }
      if (main.mostCurrent.layout.getWidth() == 0)
      {
        BA.handler.postDelayed(this, 5L);
        return;
      }
      main.mostCurrent.layout.getLayoutParams().height = main.mostCurrent.layout.getHeight();
      main.mostCurrent.layout.getLayoutParams().width = main.mostCurrent.layout.getWidth();
      main.afterFirstLayout = true;
      main.mostCurrent.afterFirstLayout();
    }
  }
  
  private void afterFirstLayout()
  {
    // A stale instance that is no longer current does nothing, so only the showing screen builds a
    // dispatcher and raises create.
    if (this == mostCurrent)
    {
      this.activityBA = new BA(this, this.layout, processBA, "firebase.b4a.sotillo", "firebase.b4a.sotillo.main");
      
      processBA.sharedProcessBA.activityBA = new WeakReference(this.activityBA);
      // View ids restart at 0 for each new activity dispatcher.
      anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
      this._activity = new ActivityWrapper(this.activityBA, "activity");
      Msgbox.isDismissing = false;
      // In shell mode the shell is told about this activity and its dispatcher, and the wrapper is
      // rebuilt for it before the normal start-up continues.
      if (BA.isShellModeRuntimeCheck(processBA))
      {
        if (isFirst) {
          processBA.raiseEvent2(null, true, "SHELL", false, new Object[0]);
        }
        processBA.raiseEvent2(null, true, "CREATE", true, new Object[] { "firebase.b4a.sotillo.main", processBA, this.activityBA, this._activity, 
          Common.Density, mostCurrent });
        this._activity.reinitializeForShell(this.activityBA, "activity");
      }
      // Order matters: process globals create the shared timers and wrappers that _globals and
      // _activity_create use, and _globals creates the view wrappers that resume fills.
      initializeProcessGlobals();
      initializeGlobals();
      
      BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
      processBA.raiseEvent2(null, true, "activity_create", false, new Object[] { Boolean.valueOf(isFirst) });
      isFirst = false;
      // activity_create can start another activity or finish this one, so resume is raised only if
      // this instance is still current.
      if (this == mostCurrent)
      {
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume", new Object[0]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          try
          {
            // Rebuilds the options menu so items added during create appear.
            Activity.class.getMethod("invalidateOptionsMenu", new Class[0]).invoke(this, new Object[0]);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  private class HandleKeyDelayed
    implements Runnable
  {
    /**
     * Key code carried into run when the back key is posted.
     */
    int kc;
    
    private HandleKeyDelayed() {}
    
    public void run()
    {
      runDirectly(this.kc);
    }
    
    /**
     * A null or true result from activity_keypress means the key is consumed. Otherwise back
     * finishes the activity and other keys fall through.
     */
    public boolean runDirectly(int keyCode)
    {
      Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, new Object[] { Integer.valueOf(keyCode) });
      if ((res == null) || (res.booleanValue())) {
        return true;
      }
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
        finish();
        return true;
      }
      return false;
    }
  }
  
  private class B4AMenuItemsClickListener
    implements MenuItem.OnMenuItemClickListener
  {
    private final String eventName;
    
    public B4AMenuItemsClickListener(String eventName)
    {
      this.eventName = eventName;
    }
    
    public boolean onMenuItemClick(MenuItem item)
    {
      // The item title is passed as the event sender, and the click counts as handled.
      processBA.raiseEventFromUI(item.getTitle(), this.eventName + "_click", new Object[0]);
      return true;
    }
  }
  
  /**
   * Raises activity_resume for later resumes. It holds the activity weakly and does nothing if
   * another instance has become current, or none is, by the time the message runs.
   */
  private static class ResumeMessage
    implements Runnable
  {
    private final WeakReference<Activity> activity;
    
    public ResumeMessage(Activity activity)
    {
      this.activity = new WeakReference(activity);
    }
    
    public void run()
    {
      main mc = main.mostCurrent;
      if ((mc == null) || (mc != this.activity.get())) {
        return;
      }
      processBA.setActivityPaused(false);
      BA.LogInfo("** Activity (main) Resume **");
      // Checked again before raising so a change of instance between the two reads sends no resume
      // to a stale screen.
      if (mc != main.mostCurrent) {
        return;
      }
      processBA.raiseEvent(mc._activity, "activity_resume", new Object[0]);
    }
  }
}
