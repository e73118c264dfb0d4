package com.brivovex.mobile.android.lib.bamnet_services.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility methods for IO streams
 * 
 */
public class Streams {

	/**
	 * Return the contents of a File as a StringBuilder.
	 * 
	 * @param file
	 * @return
	 */
	public static StringBuilder readFile(File file) {
		// Stays null when the file is missing or cannot be opened, so callers must null-check.
		StringBuilder builder = null;

		if ((file != null) && (file.exists())) {

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				builder = readStream(fis);
			} catch (Exception e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
		return builder;
	}

	/**
	 * Read the entire stream, return the result as a new StringBuilder, or
	 * null if reading fails. Do not close the stream before calling this
	 * method.
	 * 
	 * @param input
	 * @return StringBuilder
	 */
	public static StringBuilder readStream(InputStream input) {
		StringBuilder builder = null;

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(input));
			builder = new StringBuilder();
			// Each line ends with "\n", so the result always ends with a newline unless it is
			// empty, and "\r\n" endings come out as "\n".
			for (String line = null; (line = br.readLine()) != null;) {
				builder.append(line).append("\n");
			}
		} catch (Exception e) {
			builder = null;
		} finally {
			try {
				// Closing the reader also closes the caller's stream.
				br.close();
			} catch (Exception ignored) {
			}
		}

		return builder;
	}

}
