/*
 * Static helpers for MD5 hex digests of bytes, strings and files, for copying an asset or stream
 * to external storage, and for DES decryption with a key that can be built by getSS. The MD5
 * overloads produce raw digests that bytesToHexString turns into text. Most failures are logged or
 * turned into null rather than thrown to the caller.
 */
package com.rallevik.android.utils;

import android.os.Environment;
import android.util.Base64;

import com.rallevik.android.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DataUtils {

	public static String getMD5(final byte[] data) {
		// Null input yields an empty string, not null; otherwise the result is 32 lowercase hex
		// characters for MD5's 16 bytes.
		return null == data ? "" : bytesToHexString(MD5(data));
	}

	public static String getMD5(final String data) {
		// Uses the platform default charset, and a null string throws before the null check in the
		// byte overload is reached.
		return getMD5(data.getBytes());
	}

	public static String bytesToHexString(byte[] src) {

		if (null == src) {
			return null;

		}

		final String lookup = "0123456789abcdef";
		StringBuilder sb = new StringBuilder(src.length * 2);
		for (byte b : src) {

			// The mask drops sign-extended bits: byte 0xAB (-85) gives high nibble 10 ('a') and
			// low nibble 11 ('b'), so the pair "ab".
			int bi = (b >> 4) & 0x0f;

			sb.append(lookup.charAt(bi));

			bi = b & 0x0f;
			sb.append(lookup.charAt(bi));
		}

		return sb.toString();
	}

	public static byte[] MD5(final byte[] data) {
		MessageDigest md5 = null;

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] digestData = null;
		// If MD5 is unavailable this returns null, and bytesToHexString then also returns null.
		if (md5 != null) {
			md5.update(data);
			digestData = md5.digest();
		}
		return digestData;

	}
	/**
	 * 计算文件的MD5值
	 */
	public static String getFileMD5(String fileName) {
		byte[] data = MD5(fileName);
		if (data == null) {
			return null;
		}
		return bytesToHexString(data);
	}

	public static byte[] MD5(String fileName) {
		return MD5(new File(fileName));
	}

	/**
	 * 计算文件的MD5值
	 */
	public static byte[] MD5(File file) {
		BufferedInputStream bufferedInputStream = null;
		try {
			// 拿到一个MD5转换器（如果想要SHA1参数换成”SHA1”）
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

			byte[] buffer = new byte[1024];
			int theByte;
			// Reads up to 1024 bytes per pass and digests only the count actually read.
			while ((theByte = bufferedInputStream.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, theByte);
			}
			bufferedInputStream.close();

			// transfor to byte
			return messageDigest.digest();

		} catch (Exception e) {
			// A missing or unreadable file yields null, which getFileMD5 passes on unchanged.
			return null;
		} finally {
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
			} catch (Exception e) {
				// 忽略关闭异常
			}
		}
	}

	/**
	 * 将assets写入到sdcad中
	 */
	public static void writeToSD(String path, String file) {
		InputStream inputStream = null;
		try {
			inputStream = MyApplication.sContext.getResources().getAssets().open(file);
			writeSD(path, file, inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将指定InputStream写入sdcard指定文件
	 *
	 * @param path
	 *            目录
	 * @param file
	 *            文件名称
	 */
	public static void writeSD(String path, String file, InputStream inputStream) {
		try {
			// 获取sdcard位置
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (path != null) {
				// path is appended as is, so it needs a leading slash to name a subdirectory.
				dirPath += path;
			}
			// 创建目录
			File dir = new File(dirPath);
			if (!dir.exists()) {
				// mkdir creates a single level; if a parent is missing, the FileOutputStream below
				// fails and the IOException is only logged.
				dir.mkdir();
			}
			// 根据路径创建文件
			FileOutputStream fileOutputStream = new FileOutputStream(dirPath + "/" + file);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, length);
			}
			inputStream.close();
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static byte[] DES_decrypt(byte[] data, byte[] ss, boolean isMD5) {
		if (null != data && null != ss) {
			try {
				SecureRandom sr = new SecureRandom();
				// With isMD5 the key material is the 16-byte digest of ss; DESKeySpec uses only
				// the first 8 bytes and rejects shorter input.
				byte[] buf = isMD5 ? MD5(ss) : ss;
				DESKeySpec dks = new DESKeySpec(buf);
				SecretKeyFactory keyFactory = SecretKeyFactory
						.getInstance("DES");
				SecretKey key = keyFactory.generateSecret(dks);
				// using DES in ECB mode
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, key, sr);
				return cipher.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String getSS() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(DataUtils.getSS1());
		sBuffer.append('+');
		sBuffer.append(DataUtils.getSS2());
		// Joins the two decoded parts with a '+' between them.
		return sBuffer.toString();
	}

	private static String getSS1() {
		String ss1 = new String(android.util.Base64.decode("aW1hbm0uY29t", 0));
		return ss1;
	}

	private static String getSS2() {
		return new String(android.util.Base64.decode("IUAj", 0));

	}

}
