package com.alrozo.housekeeper.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64FileCodeUtil {
	/**
	 * To base64 encoded text based on the input stream of the image file
	 * encoding
	 */
	public static String encodeBase64File(String path) {
		FileInputStream inputFile = null;
		// Any failure, such as a missing or unreadable path, is printed and the method returns
		// null instead of throwing.
		try {
			File file = new File(path);
			inputFile = new FileInputStream(file);
			// The buffer is sized to the whole file so the encoded text covers every byte it read
			// in one pass.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			return Base64.encodeToString(buffer, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the base64 string and writes the bytes to the given path
	 */
	public static void decoderBase64File(String base64Code, String savePath) {
		FileOutputStream out = null;
		try {
			// The target file is created or truncated before decoding, so input that fails to
			// decode still leaves an empty file at savePath.
			out = new FileOutputStream(savePath);
			byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);// 将字符转化为字节数组
			out.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
