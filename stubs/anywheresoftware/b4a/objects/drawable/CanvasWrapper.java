// Stand-in for the B4A runtime: Canvas; only its Bitmap is used.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;

public class CanvasWrapper {
	public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
		public void Initialize(String dir, String name) throws IOException {
			try (InputStream in = File.open(dir, name)) {
				setObject(BitmapFactory.decodeStream(in));
			}
		}

		public void Initialize3(Bitmap bitmap) {
			setObject(bitmap);
		}
	}
}
