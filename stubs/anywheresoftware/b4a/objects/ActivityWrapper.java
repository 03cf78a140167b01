// Stand-in for the B4A runtime: Activity, with LoadLayout over the app's XML layouts.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;

public class ActivityWrapper extends ViewWrapper<BALayout> {
	private final BA ba;

	public ActivityWrapper(BA ba, String name) {
		this.ba = ba;
		setObject(ba.vg);
	}

	public void setTitle(CharSequence title) {
		ba.activity.setTitle(title);
	}

	public void Finish() {
		ba.activity.finish();
	}

	public void reinitializeForShell(BA ba, String name) {
	}

	/** Inflates res/layout/<name lowercased>.xml; each view's tag is "DesignerName[:EventName]". */
	public Object LoadLayout(String layout, BA ba) throws Exception {
		// This stub inflates an Android XML layout resource and binds views through their tags.
		// B4A's LoadLayout reads a designer .bal file from the assets instead.
		int id = ba.context.getResources().getIdentifier(layout.toLowerCase(BA.cul), "layout", BA.packageName);
		View root = LayoutInflater.from(ba.context).inflate(id, getObject(), false);
		getObject().addView(root);
		bind(root, ba);
		return "";
	}

	private void bind(View v, final BA ba) throws Exception {
		boolean custom = false;
		if (v.getTag() instanceof String) {
			String[] t = ((String) v.getTag()).split(":");
			final String event = t[t.length - 1].toLowerCase(BA.cul);
			Object w = null;
			try {
				w = ba.activity.getClass().getField("_" + t[0].toLowerCase(BA.cul)).get(ba.activity);
			} catch (NoSuchFieldException e) {
			}
			if (w instanceof AbsObjectWrapper) {
				((AbsObjectWrapper<View>) w).setObject(v);
			} else if (w != null) {
				custom = true;
				PanelWrapper base = new PanelWrapper();
				base.setObject((ViewGroup) v);
				w.getClass().getMethod("_initialize", BA.class, Object.class, String.class).invoke(w, ba, ba.activity, event);
				if (w instanceof Common.DesignerCustomView)
					((Common.DesignerCustomView) w).DesignerCreateView(base, new LabelWrapper(), new Map());
				else
					w.getClass().getMethod("_designercreateview", PanelWrapper.class, LabelWrapper.class, Map.class).invoke(w, base, new LabelWrapper(), new Map());
			}
			if (ba.subExists(event + "_click"))
				v.setOnClickListener(x -> ba.raiseEvent(x, event + "_click"));
			if (v instanceof CompoundButton && ba.subExists(event + "_checkedchange"))
				((CompoundButton) v).setOnCheckedChangeListener((x, checked) -> ba.raiseEvent(x, event + "_checkedchange", checked));
		}
		if (v instanceof ViewGroup && !custom) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				bind(g.getChildAt(i), ba);
		}
	}
}
