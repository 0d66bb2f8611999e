/*
 * Static stream helpers that read files or streams into strings or byte arrays and copy strings,
 * files and streams into output, with every copy going through writeStream's 1024-byte loop. Most
 * helpers catch I/O failures, print them, and return null or false; writeStream instead throws
 * IOException to its caller. close ignores null and swallows IOException, so finally blocks can
 * call it on streams that were never opened.
 */
package com.lb.library;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class IOUtil {

	final public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String readFile(File src) {
		return readFile(src, null);
	}

	public static String readFile(File src, String charset) {
		String result = null;
		try {
			// On a missing file this returns null; otherwise readStream closes the reader, which
			// also closes the FileInputStream it wraps.
			result = readStream(new FileInputStream(src), charset);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String readStream(InputStream in) {
		return readStream(in, null);
	}

	public static String readStream(InputStream in, String charset) {
		BufferedReader reader = null;
		try {
			String result = null;
			Charset encode;
			// A null charset means the platform default; an unknown charset name makes
			// Charset.forName throw an unchecked exception, which the IOException catch does not
			// handle.
			if (charset == null)
				encode = Charset.defaultCharset();
			else
				encode = Charset.forName(charset);
			reader = new BufferedReader(new InputStreamReader(in, encode));
			StringBuffer buffer = new StringBuffer();
			String temp = null;
			// readLine drops line terminators and a newline is added after every line, so "a\r\nb"
			// becomes "a\nb\n" and empty input yields "".
			while ((temp = reader.readLine()) != null) {
				buffer.append(temp).append("\n");
			}
			result = buffer.toString();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(reader);
		}
		return null;
	}

	/**
	 * Reads until end of stream; the input stream is left open and remains the caller's to close.
	 */
	public static byte[] readByteFromStream(InputStream in) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int length = -1;
			while ((length = in.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			return os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(os);
		}
		return null;
	}

	public static boolean writeString(String src, File dst) {
		return writeString(src, dst, false);
	}

	public static boolean writeString(String src, File dst, boolean append) {
		// Encodes with the platform default charset; with append false an existing dst is
		// overwritten.
		byte[] arr = src.getBytes();
		InputStream in = null;
		OutputStream out = null;
		boolean result = false;
		try {
			in = new ByteArrayInputStream(arr);
			out = new FileOutputStream(dst, append);
			writeStream(in, out, null, null);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(in);
			IOUtil.close(out);
		}
		return result;
	}

	public static void writeStream(InputStream in, OutputStream out, CancelController controller,
			OnWriteListener listener) throws IOException {
		// A null stream on either side returns at once, with nothing written or flushed.
		if (in == null || out == null)
			return;
		byte[] buffer = new byte[1024];
		int length = -1;
		boolean isListen = listener != null;
		boolean isCancel = controller != null;
		while ((length = in.read(buffer)) != -1) {
			// Cancellation is checked after each read, so the chunk just read is dropped rather
			// than written.
			if (isCancel && controller.isCanceled())
				break;
			out.write(buffer, 0, length);
			// The listener receives each chunk size, e.g. 2500 bytes arrive as 1024, 1024 and 452.
			if (isListen)
				listener.onByteWrited(length);
		}
		// Neither stream is closed here; callers such as writeString and writeFile close both in
		// their finally blocks.
		out.flush();
	}

	public static boolean writeFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		boolean result = false;
		try {
			in = new FileInputStream(src);
			// Replaces any existing dst, since the stream is opened without append.
			out = new FileOutputStream(dst);
			writeStream(in, out, null, null);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtil.close(in);
			IOUtil.close(out);
		}
		return result;
	}
}
