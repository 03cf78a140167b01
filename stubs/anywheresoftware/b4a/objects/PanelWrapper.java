// Stand-in for the B4A runtime: Panel.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
	/**
	 * The event name is ignored here, so this panel never raises Click, LongClick or Touch events,
	 * unlike a B4A Panel.
	 */
	@Override
	public void Initialize(BA ba, String eventName) {
		setObject(new BALayout(ba.context));
	}

	public void AddView(View view, int left, int top, int width, int height) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		getObject().addView(view, lp);
	}
}
