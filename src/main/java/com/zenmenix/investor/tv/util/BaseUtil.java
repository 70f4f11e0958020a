/*
 * Moves sound clips between Base64 text and .arm files under CXConstants.SOUND_PATH, and encodes
 * bitmaps as Base64 JPEG. Reading goes through getByte, which loads a whole file into memory.
 * Writing goes through createFile, which decodeToArm feeds with the decoded bytes. The reading
 * methods return null on failure, while writing throws.
 */
package com.zenmenix.investor.tv.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.fenlelix.investor.tv.frame.constant.CXConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseUtil {
	/**
	 * 将声音文件转化为base64字符串
	 * @param soundPath
	 * @return
	 */
	public static String getBaseStr(String soundPath) {
		String mResult = null;
		try {
			File f = new File(soundPath);
			// When getByte returns null, encodeToString throws and the catch leaves the result
			// null.
			mResult = Base64.encodeToString(getByte(f), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mResult;
	}

	public static String getBase(String soundName) {
		String mResult = null;
		try {
			File f = new File(CXConstants.SOUND_PATH + soundName + ".arm");
			mResult = Base64.encodeToString(getByte(f), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mResult;
	}

	public static byte[] getByte(File file) throws Exception {

		byte[] buffer = null;
		try {
			// A null file yields null without opening anything.
			if (file != null) {
				InputStream input = new FileInputStream(file);
				int count = 0;
				int length;
				length = (int) file.length();
				if (length > Integer.MAX_VALUE) {
					System.out.println("this file is max ");
					return null;
				}
				buffer = new byte[length];
				// read may return fewer bytes than asked, so count advances until the buffer is
				// full or the stream ends; a 10-byte file might arrive as 6 bytes and then 4.
				while (count < buffer.length) {
					int nRead = input.read(buffer, count, buffer.length - count);
					if (nRead < 0) {
						break;
					}
					count += nRead;

				}
				// A file that shrank after its length was taken ends the loop early and yields
				// null.
				if (count < buffer.length) {
					System.out.println("file length is error");
					input.close();
					return null;
				}
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null; // a read that failed part way gives no bytes, as a short file does
		}

		return buffer;
	}

	/**
	 * 将base64字符解码保存文件
	 * 
	 * @param base64Code
	 * @param soundName
	 */
	public static void decodeToArm(String base64Code, String soundName) {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		createFile(buffer, soundName);
	}

	/**
	 * 创建arm文件
	 * 
	 * @param bfile
	 * @param fileName
	 */
	public static void createFile(byte[] bfile, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			File dir = new File(CXConstants.SOUND_PATH);
			// mkdir makes only the last directory level, so the parent of SOUND_PATH must already
			// exist.
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdir();
			}
			File file = new File(dir, fileName + ".arm");
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
			// no part-written file is left to be played later, and the caller learns of the failure
			new File(CXConstants.SOUND_PATH, fileName + ".arm").delete();
			throw new IllegalStateException(e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * 将Bitmap转换为字符串
	 * @param bitmap
	 * @return
	 */
	public static String encodeImage(Bitmap bitmap) {
		// A null bitmap gives an empty string, not null.
		if(bitmap==null){
			return "";
		}else{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // The whole JPEG at quality 80 of 100 is held in memory before encoding.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
	        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}
        
	}
}
