/*
 * Wraps a FireLayout view so the B4A runtime can create it in code or from the designer, and
 * passes its child click and long-click callbacks on as B4A events. _initialize builds the view
 * and hooks the listener, Initialize only delegates to it, and DesignerCreateView and init both
 * work on the object it created. init then binds the layout to the default database instance.
 */
package de.torviro;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.CustomViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;

import com.fs.firelayout.FireLayout;
import com.google.firebase.database.FirebaseDatabase;

@BA.ActivityObject
@BA.ShortName("FireLayout")

public class FireLayoutWrapper extends ViewWrapper<FireLayout> implements Common.DesignerCustomView{
	/**
	 * Holds the event prefix in lower case; each raised event name is this prefix plus a suffix
	 * such as "_onfirelayoutchildclicked".
	 */
	private String eventName;
	private BA ba;
	
	@Override
	public void Initialize(BA ba, String eventName) {
		this._initialize(ba, null, eventName);
	}	
	@Override 
	public void DesignerCreateView(PanelWrapper base, LabelWrapper lw,  Map props) {
		// Swaps the designer's base panel for the wrapped FireLayout, so the view must already
		// have been created by _initialize.
		CustomViewWrapper.replaceBaseWithView(base, getObject());
	}
	
	@BA.Hide
	@Override
	public void _initialize(BA _ba, Object clw, String eventName) {
		this.eventName = eventName.toLowerCase(BA.cul);
		this.ba = _ba;
		this.setObject(new FireLayout(ba.context));
		
		this.getObject().setEventsListener(new FireLayout.EventsListener() {
			
			@Override
			public void onFireLayoutChildLongClicked(View v) {
				// The field is named through FireLayoutWrapper.this because the method's parameter
				// eventName, which is not lower-cased, would otherwise shadow it.
				ba.raiseEventFromDifferentThread(this, null,	0, FireLayoutWrapper.this.eventName +"_onfirelayoutchildlongclicked", true, new Object[] {v});
			}
			
			@Override
			public void onFireLayoutChildClicked(View v) {
				ba.raiseEventFromDifferentThread(this, null,	0, FireLayoutWrapper.this.eventName +"_onfirelayoutchildclicked", true, new Object[] {v});
			}
		});
	}
	
	 public int getId() {
		return this.getObject().getId();
	}
	 
	public void init() {
		// Hands the layout the default FirebaseDatabase instance, so it reads from the same
		// database the other wrappers use.
		getObject().init(FirebaseDatabase.getInstance());
		
	}
}
