/*
 * Class module that exercises three wrappers and logs every event they raise. _initialize builds
 * the fields through class_globals and starts a GeoFire query on 40.4,-3.7 with both listener
 * kinds. It then sets up auth and places a 200x200 base panel that holds a FireLayout with one
 * child panel. _run moves key car1 three times, creates a user and signs in with a different
 * password. Each event comes back through the BA as a sub named prefix_event, and every handler
 * funnels its text into _log.
 */
package b4a.example;

import android.view.View;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PanelWrapper;
import com.google.firebase.database.DataSnapshot;
import de.torviro.*;
import de.torviro.FirebaseAuthExWrapper.FirebaseAuthUserWrapper;

/** Library example (class module): a GeoFire circle query, e-mail sign-in and a FireLayout, logging their events. */
public class firebasedemo extends B4AClass.ImplB4AClass {
    /**
     * Method table shared by all instances: the first instance fills it by reflection, and later
     * ones hand it to their BA.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // ba is set once per instance, so a second _initialize reuses it but still reruns
        // class_globals, replacing every wrapper field.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "b4a.example.firebasedemo");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // Runs _class_globals through the BA so the wrapper fields exist before _initialize
        // touches them.
        ba.raiseEvent2(null, true, "class_globals", false);
    }

    public GeoFireWrapper _gf = null;
    public FirebaseAuthExWrapper _auth = null;
    public FireLayoutWrapper _fl = null;
    public PanelWrapper _base = null;
    public PanelWrapper _child = null;
public String  _class_globals() throws Exception{
_gf = new GeoFireWrapper();
_auth = new FirebaseAuthExWrapper();
_fl = new FireLayoutWrapper();
_base = new PanelWrapper();
_child = new PanelWrapper();
return "";
}
public String  _initialize(BA _ba,PanelWrapper _parent) throws Exception{
innerInitialize(_ba);
// The prefix "gf" ties the wrapper's events to the _gf_ subs below; renaming one means renaming
// the other.
_gf.Initialize(ba,"gf",40.4,-3.7,10);
_gf.addGeoQueryEventListener();
// Both listener kinds are registered, matching the two sets of handlers, _gf_onkey and _gf_ondata.
_gf.addGeoQueryDataEventListener();
_auth.Initialize(ba,"auth");
// An empty event name means the base panel raises nothing to this module.
_base.Initialize(ba,"");
_parent.AddView((View)(_base.getObject()),0,0,200,200);
_fl.Initialize(ba,"fl");
// The FireLayout is built on _base in place of the designer, with null for the other two
// arguments, and init runs only after that.
_fl.DesignerCreateView(_base,null,null);
_fl.init();
_child.Initialize(ba,"");
// The FireLayout view is wrapped in a fresh PanelWrapper only to reach AddView. The child at 10,10
// with size 100x50 is the view LibraryExample clicks.
AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(),_fl.getObject()).AddView((View)(_child.getObject()),10,10,100,50);
return "";
}
public String  _run() throws Exception{
GeoLocationWrapper _loc = new GeoLocationWrapper();
for (double _lat : new double[] {40.41,40.42,41.0}) {
// One GeoLocationWrapper is reinitialised on every pass and its object is handed to setLocation
// each time.
_loc.Initialize(_lat,-3.7);
_gf.setLocation("car1",_loc.getObject());
}
_auth.createUserWithEmailAndPassword(ba,"ana@example.com","secret1");
_auth.SignInWithEmailAndPassword(ba,"ana@example.com","wrong");
return "";
}
public String _log(String _s) { Common.LogImpl("1",_s,0); return ""; }
public String _gf_oncomplete(String _key,Object _error) { return _log("gf_oncomplete "+_key+" "+_error); }
public String _gf_ongeoqueryready() { return _log("gf_ongeoqueryready"); }
public String _gf_onkeyentered(String _key,Object _location) { return _log("gf_onkeyentered "+_key+" "+_location); }
public String _gf_onkeymoved(String _key,Object _location) { return _log("gf_onkeymoved "+_key+" "+_location); }
public String _gf_onkeyexited(String _key) { return _log("gf_onkeyexited "+_key); }
public String _gf_ondataentered(DataSnapshot _snap,Object _location) { return _log("gf_ondataentered "+_snap.getKey()+" "+_location); }
public String _gf_ondatamoved(DataSnapshot _snap,Object _location) { return _log("gf_ondatamoved "+_snap.getKey()+" "+_location); }
public String _gf_ondatachanged(DataSnapshot _snap,Object _location) { return _log("gf_ondatachanged "+_snap.getKey()+" "+_location); }
public String _gf_ondataexited(DataSnapshot _snap) { return _log("gf_ondataexited "+_snap.getKey()); }
public String _auth_usercreated(FirebaseAuthUserWrapper _user) { return _log("auth_usercreated "+_user.getEmail()); }
public String _auth_signedin(FirebaseAuthUserWrapper _user) { return _log("auth_signedin "+_user.getEmail()); }
/**
 * The index is the clicked view's position among the FireLayout's children; with the single child
 * added in _initialize it is 0.
 */
public String _fl_onfirelayoutchildclicked(View _v) { return _log("fl_onfirelayoutchildclicked "+_fl.getObject().indexOfChild(_v)); }
public String _fl_onfirelayoutchildlongclicked(View _v) { return _log("fl_onfirelayoutchildlongclicked "+_fl.getObject().indexOfChild(_v)); }
}
