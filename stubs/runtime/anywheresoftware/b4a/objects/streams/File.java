// Stand-in for the B4A File object: files in the app's folders and its read-only assets.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Covers a small part of the B4A File object: ReadString, WriteString, ReadList, WriteList,
 * ListFiles and the external folders are absent in this stub.
 */
public class File {
	/** Marker folder of the files shipped in the app's assets. */
	private static final String ASSETS = "AssetsDir";

	public static String getDirAssets() {
		return ASSETS;
	}

	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}

	public static boolean getExternalWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean Exists(String dir, String fileName) {
		if (!ASSETS.equals(dir))
			return new java.io.File(dir, fileName).exists();
		try {
			BA.applicationContext.getAssets().open(fileName).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean Delete(String dir, String fileName) {
		return new java.io.File(dir, fileName).delete();
	}

	public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
		InputStreamWrapper w = new InputStreamWrapper();
		w.setObject(ASSETS.equals(dir) ? BA.applicationContext.getAssets().open(fileName)
				: new FileInputStream(new java.io.File(dir, fileName)));
		return w;
	}

	public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
		try (InputStream in = OpenInput(dirSource, fileSource).getObject();
				OutputStream out = new FileOutputStream(new java.io.File(dirTarget, fileTarget))) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
	}

	/** Reads a java.util.Properties text file into a Map, keeping the order of its lines. */
	public static Map ReadMap(String dir, String fileName) throws IOException {
		// The Properties subclass sends every parsed pair into the insertion-ordered Map, so
		// entries keep the file's order, whereas B4A's ReadMap may return them in another order.
		final Map m = new Map();
		m.Initialize();
		try (InputStream in = OpenInput(dir, fileName).getObject()) {
			new Properties() {
				@Override
				public synchronized Object put(Object key, Object value) {
					return m.Put(key, value);
				}
			}.load(in);
		}
		return m;
	}

	/** Writes the Map as a java.util.Properties text file, keys and values as strings, in order. */
	public static void WriteMap(String dir, String fileName, Map map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet()) {
			Properties p = new Properties();
			p.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			p.store(b, null);
			for (String line : b.toString("ISO-8859-1").split("\r?\n"))
				if (!line.startsWith("#"))
					sb.append(line).append('\n');
		}
		try (OutputStream out = new FileOutputStream(new java.io.File(dir, fileName))) {
			out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
	}

	/** A text reader over an input stream. */
	public static class TextReaderWrapper extends AbsObjectWrapper<BufferedReader> {
		public void Initialize2(InputStream in, String encoding) throws IOException {
			setObject(new BufferedReader(new InputStreamReader(in, encoding)));
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}
