/*
 * Reads or writes a file's whole content in one call. Neither method throws: writeFile ignores an
 * IOException, and readFile turns one into an empty array.
 */
package com.seldetra.portforwarderultimate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file reads and writes for the saved server list.
 */
public final class FileUtils {

	/**
	 * The file is created or truncated, then written in one call; on an IOException the caller
	 * gets no sign of it.
	 */
	public static void writeFile(File file, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Returns an empty array when the file cannot be read.
	 */
	public static byte[] readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from file.length() once, before reading starts.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked for, so the loop keeps reading into the rest
			// of the buffer until it is full.
			while (read < data.length) {
				int len = in.read(data, read, data.length - read);
				// If the file shrinks while it is read, the loop stops early and the unread tail
				// of the array stays zero.
				if (len == -1)
					break;
				read += len;
			}
			in.close();
			return data;
		} catch (IOException e) {
			return new byte[0];
		}
	}
}
