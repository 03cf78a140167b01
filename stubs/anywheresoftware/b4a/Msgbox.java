// Stand-in for the B4A runtime: modal dialogs, which pump the main queue until answered.
package anywheresoftware.b4a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import java.lang.reflect.Method;

public class Msgbox {
	public static boolean isDismissing;
	private static AlertDialog current;
	private static Integer result;

	public static int showModal(AlertDialog.Builder b, String positive, String cancel, String negative) {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				result = which;
			}
		};
		if (positive.length() > 0)
			b.setPositiveButton(positive, l);
		if (cancel.length() > 0)
			b.setNeutralButton(cancel, l);
		if (negative.length() > 0)
			b.setNegativeButton(negative, l);
		result = null;
		current = b.setCancelable(false).show();
		try {
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			while (result == null) {
				Message m = (Message) next.invoke(Looper.myQueue());
				m.getTarget().dispatchMessage(m);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		current = null;
		return result;
	}

	public static void dismiss(boolean b) {
		if (current != null) {
			isDismissing = true;
			result = DialogInterface.BUTTON_NEUTRAL;
			current.dismiss();
		}
	}
}
