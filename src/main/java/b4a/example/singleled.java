/*
 * A custom view that shows an LED as one of three bitmaps (green, red or black for off) on a
 * transparent panel, and can make it blink with a timer. _initialize must run first: it sets up
 * the BA, runs _class_globals to create the panel, bitmaps and timer, and then loads the three
 * images. The view is placed either by the designer through _designercreateview or in code through
 * _addtoparentwh, and both call _init to show the off image. _choice picks the colour and starts
 * or stops the timer, while _t1_tick alternates between off and the colour stored in _mfeu,
 * tracking what is shown in _blinkvalue.
 */
package b4a.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class singleled extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static and so shared by every instance: it is filled from the first instance's class by
     * loadHtSubs and reused by the BA of each later instance.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is created only once per instance, but the globals below are run on every call,
        // so all fields are reset each time.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "b4a.example.singleled");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4a.example.singleled.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public String _meventname = "";
    public Object _mcallback = null;
    public anywheresoftware.b4a.objects.PanelWrapper _mbase = null;
    public b4a.example.jarfileloader _jfl = null;
    public boolean _jflvalue = false;
    public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmpvert = null;
    public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmprouge = null;
    public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmpnoir = null;
    public anywheresoftware.b4a.objects.Timer _t1 = null;
    public String _mfeu = "";
    public String _blinkvalue = "";

		/**
		 * The size is set on the panel before _init and AddView, so the view is added with the
		 * given width and height. _initialize must have run first so that _mbase is an initialized
		 * panel.
		 */
		public String  _addtoparentwh(anywheresoftware.b4a.objects.PanelWrapper _parent,int _left,int _top,int _width,int _height) throws Exception{
		_mbase.setWidth(_width);
		_mbase.setHeight(_height);
		_init();
		_parent.AddView(_mbase.getObject(),_left,_top,_mbase.getWidth(),_mbase.getHeight());
		return "";
	}
		public String  _choice(String _feu,boolean _blink,int _mydelai) throws Exception{
// The timer is re-initialized on every call, so the blink interval always follows _mydelai in
// milliseconds.
_t1.Initialize(ba,"T1",_mydelai);
String _r = (_feu.toUpperCase());
// any colour other than G or R switches the LED off
if (!_r.equals("G") && !_r.equals("R")) {
_r = "B";
}
_mfeu = _r;
// G and R show their bitmap and run the timer only when _blink is true. B shows the off image with
// the timer stopped. For example, _choice("r", True, 500) stores "R", shows red and ticks every
// 500 ms.
switch (BA.switchObjectToInt(_r,"G","R","B")) {
case 0: 
_t1.setEnabled(__c.False);
_mbase.SetBackgroundImageNew(_bmpvert.getObject());
if (_blink) { 
_t1.setEnabled(__c.True);
 }else {
_t1.setEnabled(__c.False);
 }
break;
case 1: 
_t1.setEnabled(__c.False);
_mbase.SetBackgroundImageNew(_bmprouge.getObject());
if (_blink) { 
_t1.setEnabled(__c.True);
 }else {
_t1.setEnabled(__c.False);
 }
break;
case 2: 
_t1.setEnabled(__c.False);
_mbase.SetBackgroundImageNew(_bmpnoir.getObject());
break;
}
;
return "";
}
public String  _class_globals() throws Exception{
_meventname = "";
_mcallback = new Object();
_mbase = new anywheresoftware.b4a.objects.PanelWrapper();
_jfl = new b4a.example.jarfileloader();
_jflvalue = false;
_bmpvert = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_bmprouge = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_bmpnoir = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_t1 = new anywheresoftware.b4a.objects.Timer();
_mfeu = "";
_blinkvalue = "";
return "";
}
public String  _designercreateview(anywheresoftware.b4a.objects.PanelWrapper _base,anywheresoftware.b4a.objects.LabelWrapper _lbl,anywheresoftware.b4a.objects.collections.Map _props) throws Exception{
// The designer's panel replaces the one created in _initialize, so _initialize must still run
// before this.
_mbase = _base;
_init();
return "";
}
public anywheresoftware.b4a.objects.PanelWrapper  _getbase() throws Exception{
return _mbase;
}
public String  _init() throws Exception{
_mbase.setColor(anywheresoftware.b4a.keywords.Common.Colors.Transparent);
_mbase.SetBackgroundImageNew(_bmpnoir.getObject());
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _callback,String _eventname) throws Exception{
innerInitialize(_ba);
_meventname = _eventname;
_mcallback = _callback;
_mbase.Initialize(ba,"mBase");
// The boolean is passed by value, so _jfl._initialize cannot change it, and the else branch loads
// the bitmaps through _jfl._loadbitmapfromjar.
_jflvalue = anywheresoftware.b4a.keywords.Common.False;
_jfl._initialize /*String*/ (ba,_jflvalue);
if (_jflvalue==anywheresoftware.b4a.keywords.Common.True) { 
_bmpnoir.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"lednoir.png");
_bmpvert.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ledverte.png");
_bmprouge.Initialize(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"ledrouge.png");
 }else {
_bmpnoir.Initialize3(_jfl._loadbitmapfromjar /*anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper*/ ("lednoir.png").getObject());
_bmpvert.Initialize3(_jfl._loadbitmapfromjar /*anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper*/ ("ledverte.png").getObject());
_bmprouge.Initialize3(_jfl._loadbitmapfromjar /*anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper*/ ("ledrouge.png").getObject());
 };
return "";
}
public String  _t1_tick() throws Exception{
// alternate between off and the current colour
if (((_blinkvalue).equals("B")== false)) { 
_mbase.SetBackgroundImageNew(_bmpnoir.getObject());
_blinkvalue = "B";
 }else {
// If _mfeu is "B", neither case matches and nothing changes, although _choice keeps the timer off
// for B.
switch (BA.switchObjectToInt(_mfeu,"G","R")) {
case 0: 
_mbase.SetBackgroundImageNew(_bmpvert.getObject());
_blinkvalue = _mfeu;
 break;
case 1: 
_mbase.SetBackgroundImageNew(_bmprouge.getObject());
_blinkvalue = _mfeu;
break;
}
;
 }
;
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
