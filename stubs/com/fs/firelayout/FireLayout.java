// Stand-in for FireLayout: a FrameLayout reporting its children's clicks and long clicks to its listener.
package com.fs.firelayout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import com.google.firebase.database.FirebaseDatabase;

public class FireLayout extends FrameLayout {
	public interface EventsListener {
		void onFireLayoutChildClicked(View v);
		void onFireLayoutChildLongClicked(View v);
	}

	private EventsListener listener;
	public FirebaseDatabase database;

	public FireLayout(Context context) { super(context); }

	public void setEventsListener(EventsListener l) { listener = l; }

	public void init(FirebaseDatabase db) { database = db; }

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setOnClickListener(v -> listener.onFireLayoutChildClicked(v));
		child.setOnLongClickListener(v -> {
			listener.onFireLayoutChildLongClicked(v);
			return true;
		});
	}
}
