// Stand-in for the B4A runtime: the base of the view wrappers.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	public static int lastId;

	/**
	 * This stub creates no view and ignores the event name, unlike B4A, where Initialize creates
	 * the wrapped view. Only PanelWrapper overrides it here, so the other wrappers need setObject
	 * before use.
	 */
	public void Initialize(BA ba, String eventName) {
	}

	public void setVisible(boolean visible) {
		getObject().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void Invalidate() {
		getObject().invalidate();
	}

	public void BringToFront() {
		getObject().bringToFront();
	}

	public void setColor(int color) {
		getObject().setBackgroundColor(color);
	}

	public void SetBackgroundImageNew(Bitmap bitmap) {
		getObject().setBackground(new BitmapDrawable(getObject().getResources(), bitmap));
	}

	private ViewGroup.LayoutParams params() {
		if (getObject().getLayoutParams() == null)
			getObject().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return getObject().getLayoutParams();
	}

	public void setWidth(int width) {
		params().width = width;
		getObject().requestLayout();
	}

	public void setHeight(int height) {
		params().height = height;
		getObject().requestLayout();
	}

	public int getWidth() {
		return params().width;
	}

	public int getHeight() {
		return params().height;
	}
}
