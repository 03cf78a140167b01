/*
 * Class module that turns an image resource found on the class path into a B4A BitmapWrapper.
 * _initialize stores the assets flag after class_globals has reset it to false. _loadbitmapfromjar
 * wraps whatever Bitmap loadBitmap decodes from the named resource. callSub records the sender and
 * reports every sub as not found.
 */
package b4a.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Loads bitmaps that are packed in the jar, beside the classes.
 */
public class jarfileloader extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "b4a.example.jarfileloader");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 
    public anywheresoftware.b4a.keywords.Common __c = null;
    public boolean _fromassets = false;
public String  _class_globals() throws Exception{
_fromassets = false;
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,boolean _assets) throws Exception{
innerInitialize(_ba);
_fromassets = _assets;
return "";
}
public anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper  _loadbitmapfromjar(String _filename) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _bmp = null;
_bmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// Initialize3 wraps the decoded Bitmap object as it is.
_bmp.Initialize3(loadBitmap(_filename));
return _bmp;
}
// The bitmap is read from the class path, where the build puts the jar's resources.
public android.graphics.Bitmap loadBitmap(String name) throws java.io.IOException {
    // The name is resolved by the class loader from the class path root, without a leading slash,
    // e.g. "images/a.png". A missing resource yields a null stream, which try-with-resources does
    // not close.
    try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
        return android.graphics.BitmapFactory.decodeStream(in);
    }
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// The sender is stored for Sender lookups. SubNotFound is returned for every name, so no sub of
// this module is reached through delegation.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
