// Stand-in for the B4A runtime: File, over the app's files folder and its assets.
package anywheresoftware.b4a.objects.streams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import anywheresoftware.b4a.BA;

public class File {
	private static final String assets = "AssetsDir";

	public static String getDirAssets() {
		return assets;
	}

	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}

	public static InputStream open(String dir, String name) throws IOException {
		return dir.equals(assets) ? BA.applicationContext.getAssets().open(name) : Files.newInputStream(Paths.get(dir, name));
	}

	public static String ReadString(String dir, String name) throws IOException {
		try (InputStream in = open(dir, name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void WriteString(String dir, String name, String text) throws IOException {
		Files.write(Paths.get(dir, name), text.getBytes(StandardCharsets.UTF_8));
	}
}
