// Stand-in for the B4A runtime: MediaPlayer over the host's android.media.MediaPlayer.
package anywheresoftware.b4a.objects;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

public class MediaPlayerWrapper extends anywheresoftware.b4a.AbsObjectWrapper<MediaPlayer> {
	public void Initialize() {
		if (getObject() != null)
			getObject().release();
		setObject(new MediaPlayer());
	}

	public void Load(String dir, String name) throws IOException {
		getObject().reset();
		if (dir.equals(File.getDirAssets())) {
			try (AssetFileDescriptor fd = BA.applicationContext.getAssets().openFd(name)) {
				getObject().setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
		} else
			getObject().setDataSource(new java.io.File(dir, name).toString());
		getObject().prepare();
	}

	public void Play() {
		getObject().start();
	}

	public void Stop() {
		getObject().stop();
	}

	public void Release() {
		getObject().release();
	}

	public boolean IsPlaying() {
		return getObject().isPlaying();
	}

	public void setLooping(boolean looping) {
		getObject().setLooping(looping);
	}

	public void SetVolume(float left, float right) {
		getObject().setVolume(left, right);
	}
}
