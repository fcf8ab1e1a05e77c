/*
 * Static helpers for an Android app. They read text, practice items and line lists from files; a
 * file can first be passed through QueryTestActivity's jiemi. They also copy, delete and unzip
 * files, format times, sizes and percentages, rotate server URLs, and start activities with a
 * slide transition. Much of the state is shared through static fields of Constant and values kept
 * by PrefUtil. initDirAndPath picks Constant.WORDS_DIR_PATH and then calls setAllPath, which
 * derives the file paths used by the download-count, user-info and destory methods, so those
 * methods return early or end in their catch blocks until the paths are set.
 */
package com.renvonor.zeroenglish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renvonor.englishyinbiao.practice.Practice;
import com.renvonor.englishyinbiao.query.QueryTestActivity;
import com.renvonor.zeroenglish.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Has no instance state; every member is a static method, so the class is used without creating an
 * object.
 */
public class CommonUtil {

	/**
	 * 解密以 "_" 分隔的字节串，失败返回空串
	 */
	public static String getVerifyValue(String str) {
		// Each "_"-separated token must parse as a signed byte in -128..127, so "12_-5" gives the
		// bytes {12, -5}. A non-numeric or out-of-range token, a byte count that is not a multiple
		// of the 8-byte DES block, or bad padding throws, and the catch turns that into "". The
		// decrypted bytes are turned into text with the platform default charset.
		try {
			String[] parts = str.split("_");
			byte[] data = new byte[parts.length];
			for (int i = 0; i < parts.length; i++) {
				data[i] = Byte.valueOf(parts[i]);
			}
			SecretKeySpec keySpec = new SecretKeySpec("CHANGEME".getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] result = cipher.doFinal(data);
			return new String(result);
		} catch (Exception e) {
			return "";
		}
	}
	    
	/**
	 * Zero-pads term and unit to at least two digits and joins them with "_". For example, term 3
	 * and unit 12 give "03_12"; values of 10 or more are left as they are.
	 */
	public static String getTermAndUnitAppend(int term, int unit) {
		String termPrefix = "";
		if (term < 10) {
			termPrefix += "0";
		}else {
			termPrefix += "";}
		String unitText = "";
		if (unit < 10) {
			unitText = "0"+unit;
		}else {
			unitText+= unit;}
		return termPrefix + term + "_" + unitText;
	}

	/**
	 * Divides by the screen density and truncates. If the resources cannot be read, it falls back
	 * to a density of 2, so 30 px gives 15.
	 */
	public static int pxToDip(Context ctx, int px) {
		try {
			return (int) (px / ctx.getResources().getDisplayMetrics().density);
		} catch (Exception e) {
			return (px / 2);
		}
	}

	/**
	 * Converts through TypedValue and truncates toward zero; when the display metrics cannot be
	 * read, it assumes a density of 2.
	 */
	public static int dipToPx(Context ctx, int dip) {
		try {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
					ctx.getResources().getDisplayMetrics());
		} catch (Exception e) {
			return (dip * 2);
		}
	}

	public static void gotoActivityFromMain(Activity ctx, Bundle b, Class<?> clzz) {
		Intent intent = new Intent();
		intent.setClass(ctx, clzz);
		if (b != null)
			intent.putExtras(b);
		ctx.startActivity(intent);
		// overridePendingTransition has to come right after startActivity so the slide animation
		// applies to this launch.
		ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Tests every character with Character.isDigit, which also accepts non-ASCII digits such as
	 * full-width ones; an empty string returns true. Each character is also printed to standard
	 * output.
	 */
	public static boolean isNumericZidai(String s) {
		for (int i = 0; i < s.length(); i++) {
			System.out.println(s.charAt(i));
			if (Character.isDigit(s.charAt(i))) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	public static int getPercentId(int percent) {
		return percent;
	}

	/**
	 * 返回
	 * 
	 * @param str
	 * @return
	 */
	public static String getShowColorStr(String str) {
		// Removes every hyphen, so "a-b-c" becomes "abc".
		return str.replace("-", "");
	}

	public static void gotoActivity(Activity ctx, Bundle b, Class<?> clzz) {
		// Starts the activity but keeps the calling activity on the back stack.
		gotoActivity(ctx, b, clzz, false);
	}

	/**
	 * Trims the string and drops everything before the first ASCII letter, so " 12.apple" gives
	 * "apple". If there is no letter, begin stays 0 and the whole trimmed string is returned.
	 */
	public static String startEnglishStr(String str) {
		str = str.trim();
		int begin = 0;
		for (int i = 0; i < str.length(); i++) {
			char cha = str.charAt(i);
			if ((cha >= 'A' && cha <= 'Z') || ((cha >= 'a') && (cha <= 'z'))) {// 判断是否英文字母

				begin = i;
				break;
			}
		}
		str = str.substring(begin);
		return str;
	}

	/**
	 * 读取文本文件全部内容，isEncrypted 为 true 时先解密
	 */
	public static String loadTextFromFile(String path, Context ctx, boolean isEncrypted) {
		// Appends "\n" after every line, so any line ending becomes "\n" and non-empty output
		// always ends with one. A missing file, or null from jiemi, gives "". An IOException
		// during reading returns the text read so far.
		InputStreamReader inReader = null;
		InputStream is;
		if (isEncrypted) {
			byte[] data = new QueryTestActivity(ctx).jiemi(path, ctx);
			if (data == null) {
				return "";
			}
			is = new ByteArrayInputStream(data);
		} else {
			try {
				is = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			}
		}
		try {
			inReader = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Closing the BufferedReader also closes the wrapped reader and stream; the second close
		// at the end has no further effect.
		BufferedReader buffReader = new BufferedReader(inReader);
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			while ((line = buffReader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buffReader.close();
			inReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Linear scan that compares unboxed values; an empty list gives false.
	 */
	public static boolean haveInList(int value, ArrayList<Integer> list) {
		for (int i = 0; i < list.size(); i++) {
			if (value == list.get(i).intValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取练习题：每题依次为选项1、选项2、答案序号，题与题之间以空行分隔
	 */
	public static ArrayList<Practice> loadPracticeListFromFile(String path, Context ctx, boolean isEncrypted) {
		// Builds one Practice from up to three lines and starts a new one at each blank line. For
		// example, the lines "cat", "cap", "1", "" give one item with options cat and cap and
		// answer 1. Any exception, including a non-numeric answer line, returns an empty list and
		// discards the items already parsed.
		try {
			InputStream is;
			if (isEncrypted) {
				byte[] data = new QueryTestActivity(ctx).jiemi(path, ctx);
				if (data == null) {
					return new ArrayList<Practice>();
				}
				is = new ByteArrayInputStream(data);
			} else {
				is = new FileInputStream(path);
			}
			InputStreamReader inReader = null;
			try {
				inReader = new InputStreamReader(is, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader buffReader = new BufferedReader(inReader);
			ArrayList<Practice> list = new ArrayList<Practice>();
			Practice practice = new Practice();
			int index = 0;
			try {
				String line;
				while ((line = buffReader.readLine()) != null) {
					if (index == 0) {
						practice.setOption1(line);
					} else if (index == 1) {
						practice.setOption2(line);
					} else if (index == 2) {
						// Integer.valueOf throws on an answer line that is blank or not numeric;
						// the outer catch then returns an empty list.
						practice.setAnswerIndex(Integer.valueOf(line));
					}
					index++;
					// index is incremented before the blank check, so a blank line ends the
					// current item at any position. Two blank lines in a row add an item whose
					// option1 is "".
					if (line.trim().length() == 0) {
						list.add(practice);
						practice = new Practice();
						index = 0;
					}
				}
				// Handles a file with no trailing blank line: the last item is kept only if at
				// least its two option lines were read.
				if (index > 1) {
					list.add(practice);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				buffReader.close();
				inReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		} catch (Exception e) {
			return new ArrayList<Practice>();
		}
	}

	/**
	 * 读取文本，空行以 "9999" 标记
	 */
	public static String loadTextFromFile_tow_line(String path, Context ctx, boolean isEncrypted) {
		// Marks each blank or whitespace-only line with "9999" and no newline; other lines get
		// "\n". For example, "a", "", "b" becomes "a\n9999b\n". Any failure to open or read the
		// file gives "".
		try {
			InputStream is;
			if (isEncrypted) {
				byte[] data = new QueryTestActivity(ctx).jiemi(path, ctx);
				if (data == null) {
					return "";
				}
				is = new ByteArrayInputStream(data);
			} else {
				is = new FileInputStream(path);
			}
			InputStreamReader inReader = null;
			try {
				inReader = new InputStreamReader(is, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader buffReader = new BufferedReader(inReader);
			StringBuffer sb = new StringBuffer();
			try {
				String line;
				while ((line = buffReader.readLine()) != null) {
					if (line.trim().length() == 0) {
						sb.append("9999");
						continue;
					}
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				buffReader.close();
				inReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 读取文本的非空行（去除首尾空白）
	 */
	public static ArrayList<String> loadTextListFromFile(String path, Context ctx, boolean isEncrypted) {
		// Keeps each line trimmed and drops the lines that become empty, so "  go \n\n" gives
		// ["go"]. Open failures give an empty list.
		try {
			InputStream is;
			if (isEncrypted) {
				byte[] data = new QueryTestActivity(ctx).jiemi(path, ctx);
				if (data == null) {
					return new ArrayList<String>();
				}
				is = new ByteArrayInputStream(data);
			} else {
				is = new FileInputStream(path);
			}
			InputStreamReader inReader = null;
			try {
				inReader = new InputStreamReader(is, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BufferedReader buffReader = new BufferedReader(inReader);
			ArrayList<String> list = new ArrayList<String>();
			try {
				String line;
				while ((line = buffReader.readLine()) != null) {
					String trimmed = line.trim();
					if (trimmed.length() > 0) {
						list.add(trimmed);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				buffReader.close();
				inReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return list;
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	public static String removeSecret(String _text) {
		StringBuffer sb = new StringBuffer();
		char[] c = _text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int cin = c[i] - 1;
			sb.append("" + ((char) cin));
		}
		return sb.toString();
	}

	public static String addSecret(String _text) {
		StringBuffer sb = new StringBuffer();
		char[] c = _text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int cin = c[i] + 1;
			sb.append("" + ((char) cin));
		}
		return sb.toString();
	}

	/**
	 * Shifts every char code by num, wrapping within 16 bits; a negative num shifts down.
	 */
	public static String addSecret(String _text, int num) {
		StringBuffer sb = new StringBuffer();
		char[] c = _text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			int cin = c[i] + num;
			sb.append("" + ((char) cin));
		}
		return sb.toString();
	}

	/**
	 * Shifts each character by 4 and then URL-encodes the result as UTF-8, so "ab" becomes "ef".
	 * It returns "" only if the encoding step throws.
	 */
	public static String addSecretAndEncode(String str) {
		String result = "";
		try {
			result = URLEncoder.encode(CommonUtil.addSecret(str, 4), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * URL-decodes first; if decoding throws, the raw input is used. It then subtracts 1 from every
	 * char code.
	 */
	public static String removeAndDecode(String str) {
		try {
			str = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return CommonUtil.removeSecret(str);
	}

	/**
	 * Copies the tree recursively, creating toPath when it is absent. fromPath must be a
	 * directory, because listFiles returns null for a plain file. The copy stops and returns false
	 * at the first failed entry, leaving the entries already copied in place.
	 */
	public static boolean copyFileFolder(String fromPath, String toPath) {
		File fold = new File(fromPath);
		if (!fold.exists())
			return false;
		File files[] = fold.listFiles();
		File newFile = new File(toPath);
		if (!newFile.exists())
			newFile.mkdirs();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (!CommonUtil.copyFileFolder(files[i].getPath() + File.separator,
						toPath + File.separator + files[i].getName() + File.separator)) {
					return false;
				}
			} else if (!CommonUtil.copyFile(files[i].getPath(), toPath + File.separator + files[i].getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * creatFile makes the target's parent directories first, because FileOutputStream does not
	 * create them. Data is copied in 1024-byte chunks until read signals the end. Any exception
	 * gives false.
	 */
	public static boolean copyFile(String fromFilePath, String toFilePath) {
		creatFile(toFilePath);
		try {
			InputStream is = new FileInputStream(fromFilePath);
			OutputStream os = new FileOutputStream(toFilePath);

			int readCount;
			int BUFFIOSIZE = 1024;
			byte[] buff = new byte[BUFFIOSIZE];
			while ((readCount = is.read(buff)) > 0) {
				os.write(buff, 0, readCount);
			}
			is.close();
			os.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 判断sd可用空间(M)是否不小于 Size
	public static boolean checkSdStorge(int Size) {
		// Both sides are whole megabytes, as returned by getSdStorge().
		long availSize = getSdStorge(); // 判断sd 可用大小
		if (availSize >= Size) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Multiplies available blocks by block size in long arithmetic, then divides by 1024 twice,
	 * rounding down to whole MB. For example, 1,000,000 blocks of 4096 bytes gives 4,000,000 KB,
	 * which is 3906 MB.
	 */
	public static long getSdStorge() {
		// 检查外部存储可用空间
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long totalBlocks;
		long blockSize;
		totalBlocks = statfs.getAvailableBlocks(); // 可以用空间

		blockSize = statfs.getBlockSize();
		long size = totalBlocks * blockSize;
		size = size / 1024;
		long m = size / 1024;

		return m;
	}

	/**
	 * Up to 1024 MB the result is shown in MB. Above that it is converted to GB with one decimal
	 * through "#.0", so 3906 MB becomes 3.81 GB and is shown as "3.8". An invalid path gives "".
	 */
	public static String getSdStorge(String filePath) {
		try {
			StatFs statfs = new StatFs(filePath);
			long totalBlocks;
			long blockSize;
			totalBlocks = statfs.getAvailableBlocks(); // 可以用空间

			blockSize = statfs.getBlockSize();
			long size = totalBlocks * blockSize;
			size = size / 1024;
			long m = size / 1024;
			if (m <= 1024) {
				return "[ 剩余" + m + " M ]";
			} else {
				DecimalFormat df = new DecimalFormat("#.0");
				float temp = m / 1024.0f;
				String str = "[ 剩余" + (df.format(temp)) + " G ]";
				return str;

			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 删除文件或者文件夹
	 */
	public static void delete(String delFilePath) {
		// Deletes children first, because File.delete only removes empty directories. A path that
		// does not exist is neither a file nor a directory, so nothing happens.
		File f = new File(delFilePath);
		if (f.isFile()) {
			f.delete();
			return;
		}
		if (f.isDirectory()) {
			File delFile[] = f.listFiles();
			if (delFile != null) {
				for (int j = 0; j < delFile.length; j++) {
					delete(delFile[j].getAbsolutePath());
				}
			}
			f.delete();
		}
	}

	/**
	 * 创建路径下面的文件夹
	 */
	public static void creatFile(String filePathAndName) {

		File newFile = new File(filePathAndName);
		if (newFile.exists()) {

		} else {
			// Creates only the parent directories, not the file itself. The path must contain "/",
			// otherwise substring is called with -1 and throws.
			filePathAndName = filePathAndName.substring(0, filePathAndName.lastIndexOf("/"));
			newFile = new File(filePathAndName);
			newFile.mkdirs();
		}
	}

	/**
	 * 返回文件夹中有多少文件
	 * 
	 * @param path
	 * @return
	 */
	public static int getFolderExistFileCount(String path) {
		// Counts only the direct entries, including subdirectories, without recursing. A missing
		// path or a non-directory gives 0.
		try {
			File f = new File(path);
			if (!f.exists()) {
				return 0;
			}
			if (!f.isDirectory()) {
				return 0;
			}
			int size = 0;
			if (f.listFiles() != null) {
				size = f.listFiles().length;
			}
			return size;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getPercentStr(long percent, long total) {
		// Uses float division and truncates, so 50 of 200 gives "25%". A result of 100 is capped
		// to "99%". A total of 0 makes the ratio NaN (shown as 0%) or infinite (shown as
		// Integer.MAX_VALUE%).
		int percentInt = (int) ((float) percent / (float) total * 100);
		if (percentInt == 100) {
			percentInt = 99;
		}
		String percentStr = percentInt + "%";
		return percentStr;
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static String getLocalMacInfo(Context ctx) {
		// Returns the id stored through PrefUtil. On the first call it generates the current time
		// in milliseconds and saves it, so later calls return the same value.
		String mac = PrefUtil.getUUID(ctx);
		if (TextUtils.isEmpty(mac)) {
			mac = System.currentTimeMillis() + "";
			PrefUtil.saveUUID(ctx, mac);// 保存一下。便于以后使用
		}
		return mac;
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getVersionName(Context ctx) {
		try {
			PackageManager packageManager = ctx.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when the package info cannot be read.
		return "-1.0";
	}

	/**
	 * 获取机型并 UrlEncode，如 MD 255w 成为 MD+255w
	 */
	public static String getOSModel() {
		String model = android.os.Build.MODEL;
		try {
			// URL-encoding turns a space into '+', so the model can be placed in a query string.
			model = URLEncoder.encode(model, "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 获取系统 Build.VERSION.SDK 版本号
	 * 
	 * @return
	 */

	public static int getAndroidSDKVersion() {

		return android.os.Build.VERSION.SDK_INT;

	}

	/**
	 * 返回当前程序版本号
	 */
	public static int getVersionCode(Context ctx) {
		try {
			PackageManager packageManager = ctx.getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			int version = packInfo.versionCode;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when the package info cannot be read.
		return -1;
	}

	public static String msecToTime(int msec) {
		String strTime = "";
		// Dividing by 60000 makes the first field whole minutes, and the rest gives whole seconds;
		// both are padded to two digits. For example, 125000 ms gives 2 and 5, so the result is
		// "02:05". Minutes of 100 or more print three digits.
		int hour = msec / 60000;
		msec = msec - hour * 60000;
		int second = msec / 1000;
		if (hour < 10) {
			strTime += "0";
		}
		strTime += hour + ":";
		if (second < 10) {
			strTime += "0";
		}
		strTime += second + "";
		return strTime;
	}
	/**
	 * Same formatting as the int overload, in long arithmetic, for durations that do not fit in an
	 * int.
	 */
	public static String msecToTime(long tempTime) {
		String strTime = "";
		long hour = tempTime / 60000;
		tempTime = tempTime - hour * 60000;
		
		long second = tempTime / 1000;
		
		if (hour < 10) {
			strTime += "0";
		}
		strTime += hour + ":";
		if (second < 10) {
			strTime += "0";
		}
		strTime += second + "";
		return strTime;
	}
	/**
	 * 先看字符在前、还是数字在前<br>
	 * 目前的需求是单词<br>
	 * 去除后列 逻辑为 先确定str 哪个是字符起始点 再确定哪个是结尾
	 * 
	 * @param str
	 * @return
	 */
	public static String replaceWord(String str) {
		// Strips ".mp3" and everything up to the first "_". It then keeps the span from the first
		// ASCII letter or '1' to the last ASCII letter, and finally removes spaces, dashes,
		// quotes, brackets and punctuation. For example, "12_ice-cream.mp3" becomes "ice-cream"
		// and then "icecream".
		str = str.trim();
		str = str.replace(".mp3", "");
		int underscoreIndex = str.indexOf("_");
		if (underscoreIndex != -1) {
			str = str.substring(underscoreIndex + 1);
		}
		int begin = 0;
		for (int i = 0; i < str.length(); i++) {
			char cha = str.charAt(i);
			// 判断是否英文字母
			if ((cha >= 'A' && cha <= 'Z') || ((cha >= 'a') && (cha <= 'z')) || (cha == '1')) {
				begin = i;
				break;
			}
		}
		int end = 0;
		for (int i = 0; i < str.length(); i++) {
			char cha = str.charAt(i);
			if ((cha >= 'A' && cha <= 'Z') || ((cha >= 'a') && (cha <= 'z'))) {// 判断是否英文字母
				end = i;
			}
		}
		// end holds the index of the last letter; adding 1 makes it an exclusive bound for
		// substring.
		end += 1;
		str = str.substring(begin, end);
		str = str.replace("△", "");
		str = str.replace("▲", "");
		str = str.replace("-", "");
		str = str.replace(" ", "");
		str = str.replace("　", "");
		str = str.replace("\t", "");
		str = str.replace("…", "");
		str = str.replace("...", "");
		str = str.replace("’", "");
		str = str.replace("‘", "");
		str = str.replace("'", "");
		str = str.replace("(", "");
		str = str.replace(")", "");
		str = str.replace(".", "");
		str = str.replace("*", "");
		str = str.replace(",", "");
		str = str.replace("，", "");
		str = str.replace("?", "");
		str = str.replace("？", "");
		str = str.replace("!", "");
		str = str.replace("！", "");
		return str;
	}

	/**
	 * Same behaviour as creatFile: only the parent directories are created, and the path must
	 * contain "/".
	 */
	public static void createFile(String filePathAndName) {
		File newFile = new File(filePathAndName);
		if (newFile.exists()) {
		} else {
			String path = filePathAndName.substring(0, filePathAndName.lastIndexOf("/"));
			newFile = new File(path);
			newFile.mkdirs();
		}
	}

	public static void gotoActivity(Activity ctx, Bundle b, Class<?> clzz, boolean needKillActivity) {
		Intent intent = new Intent();
		intent.setClass(ctx, clzz);
		if (b != null)
			intent.putExtras(b);
		ctx.startActivity(intent);
		ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Finishing after the launch takes the caller off the back stack, so Back does not return
		// to it.
		if (needKillActivity) {
			ctx.finish();
		}
	}

	/**
	 * 实时保存当前下载到文件中.
	 * 
	 * @param num
	 *            第几个文件
	 */
	public static void inputDownloadCountToFile(int num) {
		// Overwrites the file with num as decimal text; loadDonwloadCountFromFile reads it back.
		// Nothing is written while WORDS_DIR_PATH is null.
		try {
			if (Constant.WORDS_DIR_PATH == null) {
				return;
			}
			String tempName = Constant.STORAGE_PATH_DOWNLOADCOUNT;
			CommonUtil.createFile(tempName);
			FileOutputStream fos = new FileOutputStream(tempName);
			OutputStreamWriter bw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter bffw = new BufferedWriter(bw);
			bffw.write(num + "");
			bffw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从文件中取出下载计数
	public static int loadDonwloadCountFromFile() {
		try {
			String tempName = Constant.STORAGE_PATH_DOWNLOADCOUNT;
			if (Constant.WORDS_DIR_PATH == null) {
				return 0;
			}
			File target = new File(tempName);
			FileInputStream fis = new FileInputStream(target);
			InputStreamReader inReader = new InputStreamReader(fis, "utf-8");
			BufferedReader buffReader = new BufferedReader(inReader);
			String returnData = "";
			// The loop breaks at once, so only the first line is used. An empty file leaves
			// returnData null, the trim then throws, and the method returns 0. Non-numeric text
			// also gives 0.
			while ((returnData = buffReader.readLine()) != null) {
				break;
			}
			buffReader.close();
			inReader.close();
			returnData = returnData.trim();
			int length = Integer.valueOf(returnData);
			return length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 第一行存储username 第二行存储密码
	 * 
	 * @param username
	 * @param pwd
	 */
	public static void saveUserInfoToFile(String username, String pwd) {
		// Overwrites the file with the username and the password on two lines, which
		// loadUserInfoFromFile reads back in that order. A username containing a newline would
		// shift the fields.
		try {
			if (Constant.WORDS_DIR_PATH == null) {
				return;
			}
			String tempName = Constant.STORAGE_PATH_USERINFO;
			CommonUtil.createFile(tempName);
			FileOutputStream fos = new FileOutputStream(tempName);
			OutputStreamWriter bw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter bffw = new BufferedWriter(bw);
			bffw.write(username + "\n" + pwd);
			bffw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从文件中取出账号信息
	public static String[] loadUserInfoFromFile() {
		// Returns null when no root path is set, when the file does not exist, or on a read error.
		// If the file has only one line, the second element is null.
		try {
			if (Constant.WORDS_DIR_PATH == null) {
				return null;
			}
			String tempName = Constant.STORAGE_PATH_USERINFO;
			File f = new File(tempName);
			if (!f.exists()) {
				return null;
			}
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader inReader = new InputStreamReader(fis, "utf-8");
			BufferedReader buffReader = new BufferedReader(inReader);
			String line1 = buffReader.readLine();
			String line2 = buffReader.readLine();
			String[] account = new String[2];
			account[0] = line1;
			account[1] = line2;
			buffReader.close();
			inReader.close();
			return account;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static void saveDestoryToFile(String str) {
		try {
			String tempName = Constant.STORAGE_PATH_DESTORY;
			CommonUtil.createFile(tempName);
			// The true flag appends, so each call adds one line to the existing file.
			// WORDS_DIR_PATH is not checked, so an unset STORAGE_PATH_DESTORY ends in the catch.
			FileOutputStream fos = new FileOutputStream(tempName, true);
			OutputStreamWriter bw = new OutputStreamWriter(fos, "utf-8");
			BufferedWriter bffw = new BufferedWriter(bw);
			bffw.write(str + "\n");
			bffw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> loadDestoryFromFile() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			String tempName = Constant.STORAGE_PATH_DESTORY;
			File f = new File(tempName);
			if (!f.exists()) {
				return list;
			}
			File target = new File(tempName);
			FileInputStream fis = new FileInputStream(target);
			InputStreamReader inReader = new InputStreamReader(fis, "utf-8");
			BufferedReader buffReader = new BufferedReader(inReader);
			String returnData = "";
			while ((returnData = buffReader.readLine()) != null) {
				// Lines of four characters or fewer are skipped, which also drops blank lines.
				if (returnData.length() > 4) {
					list.add(returnData);
				}

			}
			buffReader.close();
			inReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses exact String.equals matching; a null list gives false, and str must not be null.
	 */
	public static boolean isUserDesotry(ArrayList<String> list, String str) {
		if (list == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (str.equals(list.get(i))) {
				return true;
			}
		}
		return false;
	}

	public static String getExceptionShowStr(String str) {
		try {
			if (str == null) {
				return "";
			}
			// Replaces the three fixed server hosts with the labels ip1 to ip3 and removes a fixed
			// tag. The text is then cut to start at the first ':', keeping the colon, so "X:
			// timeout" gives ": timeout".
			str = str.replace("203.0.113.1", "ip1");
			str = str.replace("203.0.113.2", "ip2");
			str = str.replace("203.0.113.3", "ip3");
			str = str.replace("renvonor_en_zero", "");
			int i = str.indexOf(":");
			if (i != -1) {
				return str.substring(i);
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Accepts only the ASCII digits '0' to '9', unlike Character.isDigit in isNumericZidai.
	 */
	public static boolean isNumber(char str) {
		if (str >= '0' && str <= '9') {
			return true;
		}
		return false;
	}

	public static boolean isFu(char str) {
		// True for four opening brackets: the ASCII '[' and '(' and the full-width '【' and '（'.
		if (str == '[' || str == '【' || str == '（' || str == '(') {
			return true;
		}
		return false;
	}

	public static boolean isHanzi(char str) {
		// Any char code of 126 or higher counts, so '~' and every non-ASCII character return true.
		if (str >= 126) {// 中文
			return true;
		}
		return false;
	}

	public static void changeUriIp(Context ctx) {
		// Rotates through three fixed URLs: the first goes to the third, the third to the second,
		// and any other value, including the second, goes back to the first. The new value is
		// saved through PrefUtil so it survives restarts.
		if (Constant.URL_IP.equals("http://203.0.113.1:8080")) {
			Constant.URL_IP = "http://203.0.113.3:8080";
		} else if (Constant.URL_IP.equals("http://203.0.113.3:8080")) {
			Constant.URL_IP = "http://203.0.113.2:8080";
		} else {
			Constant.URL_IP = "http://203.0.113.1:8080";
		}
		PrefUtil.save_URL_IP_USE(ctx, Constant.URL_IP);
	}

	/**
	 * Same rotation as changeUriIp, applied to URL_IP_OTHER, but the new value is kept only in
	 * memory.
	 */
	public static void changeOtherUriIp(Context ctx) {
		if (Constant.URL_IP_OTHER.equals("http://203.0.113.1:8080")) {
			Constant.URL_IP_OTHER = "http://203.0.113.3:8080";
		} else if (Constant.URL_IP_OTHER.equals("http://203.0.113.3:8080")) {
			Constant.URL_IP_OTHER = "http://203.0.113.2:8080";
		} else {
			Constant.URL_IP_OTHER = "http://203.0.113.1:8080";
		}
	}

	public static boolean isHavePermissonSd(Context ctx) {
		String rootPath = PrefUtil.get_ROOT_PATH(ctx);
		if (rootPath != null && !rootPath.contains(Constant.FILE_ROOT_DIR)) {// 说明是SD卡
			return true;
		}
		// Before API 23, storage permission is granted at install time, so no runtime check is
		// needed.
		if(Build.VERSION.SDK_INT<23){
			return true;
		}
		// 否则判断是否有写存储权限
		return CommonUtil.isHavePermission(ctx,"android.permission.WRITE_EXTERNAL_STORAGE");
	}
	public static void fullScreen(Activity ctx, int statusBarColor) {
		try {
			// Does nothing below API 23; exceptions are swallowed.
			if (Build.VERSION.SDK_INT >= 23) {
				Window window = ctx.getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// setSystemUiVisibility replaces all visibility flags, so night mode keeps only
				// the light navigation bar flag and leaves the status bar colour unchanged.
				if (PrefUtil.get_IS_NIGHT(ctx)) {
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				} else {
					// A colour of -1 selects white. The light status bar flag that follows gives
					// dark icons on the light bar.
					if (statusBarColor != -1) {
						window.setStatusBarColor(statusBarColor);
					} else {
						window.setStatusBarColor(ctx.getResources().getColor(R.color.white));
					}
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}

			}
		} catch (Exception e) {
		}
	}

	public static boolean isHavePermission(Context context, String permission) {
		// Checks the permission against this app's own package name.
		PackageManager pm = context.getPackageManager();
		return PackageManager.PERMISSION_GRANTED == pm
				.checkPermission(permission, context.getPackageName());
	}

	/**
	 * 解压 zip 到 outPath，isEncrypted 为 true 时先解密
	 */
	public static void UnZipFolder(String zipPath, String outPath, Context ctx, boolean isEncrypted) throws Exception {
		// Exceptions, including a missing file, propagate to the caller. Entries are read in
		// sequence, and entries that are neither directories nor files under outPath are skipped.
		ZipInputStream zis;
		if (isEncrypted) {
			byte[] data = new QueryTestActivity(ctx).jiemi(zipPath, ctx);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			zis = new ZipInputStream(bis);
		} else {
			zis = new ZipInputStream(new FileInputStream(zipPath));
		}
		// The trailing separator stops a sibling such as "/out2" from passing the prefix test for
		// "/out".
		String outCanonicalPath = new File(outPath + File.separator).getCanonicalPath() + File.separator;
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			String name = entry.getName();
			if (entry.isDirectory()) {
				// Zip directory entry names end in "/", which is cut off before building the
				// folder path.
				String folderName = name.substring(0, name.length() - 1);
				File folder = new File(outPath + File.separator + folderName);
				// 跳过指向目标目录之外的条目
				if (!folder.getCanonicalPath().startsWith(outCanonicalPath)) {
					continue;
				}
				folder.mkdirs();
				continue;
			}
			File file = new File(outPath + File.separator + name);
			// 跳过指向目标目录之外的条目
			if (!file.getCanonicalPath().startsWith(outCanonicalPath)) {
				continue;
			}
			if (!file.exists()) {
				// Parent directories are created first, because entries may arrive before their
				// directory entries. An existing file is overwritten.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			int len;
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the current entry, not of the whole archive.
			while ((len = zis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				fos.flush();
			}
			fos.close();
		}
		zis.close();
	}

	public static String getPackageStorePath(Context ctx) {
		// From API 19, this uses the app-specific external directory named "mounted". Below API
		// 19, or if that directory does not exist, it returns null.
		if (Build.VERSION.SDK_INT >= 19) {
			File filePath = ctx.getExternalFilesDir("mounted");
			if (filePath.exists()) {
				return filePath.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * 初始化存储根目录及各路径
	 * 
	 * @param ctx
	 */
	public static void initDirAndPath(Context ctx, boolean isCreate) {
		// With isCreate set, a stored root outside FILE_ROOT_DIR is kept; otherwise the root
		// switches to getPackageStorePath, which may be null, and the result is saved. Without
		// isCreate, the stored root is reused, or Constant.ROOT_PATH is used and saved on first
		// run. setAllPath then derives every path from the chosen root.
		if (isCreate) {
			String rootPath = PrefUtil.get_ROOT_PATH(ctx);
			if (rootPath != null && !rootPath.contains(Constant.FILE_ROOT_DIR)) {
				// 说明是SD卡
				Constant.WORDS_DIR_PATH = rootPath;
			} else {
				Constant.WORDS_DIR_PATH = getPackageStorePath(ctx);
			}
			PrefUtil.save_ROOT_PATH(ctx, Constant.WORDS_DIR_PATH);
		} else {
			String rootPath = PrefUtil.get_ROOT_PATH(ctx);
			if (rootPath != null) { // 说明已经使用过一次。
				Constant.WORDS_DIR_PATH = rootPath;
			} else { // 首次使用，采用默认路径
				Constant.WORDS_DIR_PATH = Constant.ROOT_PATH;
				PrefUtil.save_ROOT_PATH(ctx, Constant.WORDS_DIR_PATH);
			}
		}
		setAllPath(ctx);
	}

	public static boolean isOldStorageMody(String str) {
		// A null string gives false.
		return str != null && str.contains(Constant.FILE_ROOT_DIR);
	}

	public static void setAllPath(Context ctx) {
		try {

			// If the root is null, every derived path keeps its previous value.
			if (Constant.WORDS_DIR_PATH == null) {
				return;
			}
			File file = new File(Constant.WORDS_DIR_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File fileRecord = new File(Constant.WORDS_DIR_PATH + "/record/");
			if (!fileRecord.exists()) {
				fileRecord.mkdirs();
			}
			String eternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();// /storage/emulated/0
			// A root outside FILE_ROOT_DIR holds the hidden data files itself; otherwise they go
			// under the external storage root.
			if (!Constant.WORDS_DIR_PATH.contains(Constant.FILE_ROOT_DIR)) {
				Constant.DB_DIR_PATH = Constant.WORDS_DIR_PATH + "/.sys_renvonor_zero";
				Constant.STORAGE_PATH_DOWNLOADCOUNT = Constant.WORDS_DIR_PATH + "/.sys_renvonor_zero/temp.txt";
				Constant.STORAGE_PATH_DESTORY = Constant.WORDS_DIR_PATH + "/des/temp.txt";
				Constant.STORAGE_PATH_UNITQUE = Constant.WORDS_DIR_PATH + "/.UNIQUE_RENVONOR/temp.txt";
			} else {
				Constant.DB_DIR_PATH = eternalPath + "/.sys_renvonor_zero";
				Constant.STORAGE_PATH_DOWNLOADCOUNT = eternalPath + "/.sys_renvonor_zero/temp.txt";
				Constant.STORAGE_PATH_DESTORY = eternalPath + "/des/temp.txt";
				Constant.STORAGE_PATH_UNITQUE = eternalPath + "/.UNIQUE_RENVONOR/temp.txt";
			}
			Constant.STORAGE_PATH_USERINFO = ctx.getFilesDir().getAbsolutePath() + "/qqloyuefu/temp.txt";// 账号密码只存应用私有目录
			// 勿重命名存储路径！
			// 前缀长度为4位
			String tempFix = setAndGetUniqStr(ctx);
			// setAndGetUniqStr already ends in "_", so a saved prefix "ab12" gives "/.ab12__zero".
			// Changing the saved string or these suffixes changes where existing content is looked
			// up.
			Constant.STORAGE_PATH_ROOT_PREFIX_ZERO = Constant.WORDS_DIR_PATH + "/." + tempFix + "_zero";
			Constant.STORAGE_PATH_ROOT_PREFIX_CHU = Constant.WORDS_DIR_PATH + "/." + tempFix + "_chu";
			Constant.STORAGE_PATH_ROOT_PREFIX_GONG = Constant.WORDS_DIR_PATH + "/." + tempFix + "_gong";
			Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_DIARY_WORD = Constant.WORDS_DIR_PATH + "/." + tempFix + "_videowo";
			Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK = Constant.WORDS_DIR_PATH + "/." + tempFix + "_speak";
			Constant.STORAGE_PATH_ROOT_PREFIX_DUIBI = Constant.WORDS_DIR_PATH + "/." + tempFix + "_duibi";
			Constant.STORAGE_PATH_ROOT_PREFIX_MEI = Constant.WORDS_DIR_PATH + "/." + tempFix + "_mei";
			Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_YING = Constant.WORDS_DIR_PATH + "/." + tempFix + "_video_ying";
			Constant.STORAGE_PATH_ROOT_PREFIX_VIDEO_MEI = Constant.WORDS_DIR_PATH + "/." + tempFix + "_video_mei";
			Constant.STORAGE_PATH_ROOT_PREFIX_MEI_YING_QUBIE = Constant.WORDS_DIR_PATH + "/." + tempFix + "_meiying_qubie";
		} catch (Exception e) {
		}

	}

	/**
	 * 删除文件或文件夹及其全部内容
	 * 
	 * @param path
	 */
	public static void delTempChild(File path) {
		// Children are removed first, because File.delete only removes empty directories.
		if (path.isDirectory()) { // 如果是目录
			String[] children = path.list();
			for (int i = 0; i < children.length; i++) {
				delTempChild(new File(path, children[i]));
			}
		}
		path.delete();
	}

	/**
	 * 取得存储路径用的前缀（机型 MD5 的前4位），首次生成后保存
	 * 
	 * @param ctx
	 */
	public static String setAndGetUniqStr(Context ctx) {
		// On the first call, it takes the MD5 of the URL-encoded model, keeps the first 4 hex
		// characters and saves them. Later calls return the saved value unchanged. If the hash is
		// unavailable, "0123" is used. The return value always ends in "_".
		String tempFix = PrefUtil.get_UNIQUE_STR(ctx);
		if (tempFix == null) {
			String temStr = CommonUtil.getOSModel();
			try {
				tempFix = CommonUtil.getMD5Pwd(temStr);
				if (tempFix != null && tempFix.length() > 4) {
					tempFix = tempFix.substring(0, 4);
				} else {
					tempFix = "0123";
				}
			} catch (Exception e) {
				tempFix = "0123";
			}
			PrefUtil.save_UNIQUE_STR(ctx, tempFix);// 保存
		}
		return tempFix + "_";

	}

	public static String getMD5Pwd(String psw) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		// getBytes uses the platform default charset.
		digest.update(psw.getBytes());
		byte[] byteDigest = digest.digest();
		int i;
		StringBuffer buf = new StringBuffer("");
		for (int offset = 0; offset < byteDigest.length; offset++) {
			// Adding 256 turns a signed byte into 0..255, and values below 16 get a leading "0".
			// So -1 gives "ff" and 10 gives "0a", and a 16-byte digest gives 32 characters.
			i = byteDigest[offset];
			if (i < 0) {
				i += 256;
			}
			if (i < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, so 10 dp at density 1.5 is
		// 15.5 and becomes 16. dipToPx truncates instead.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getDrawableFilePath(Context ctx, int resID) {
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), resID);
		// The PNG is named after the resource id and written to WORDS_DIR_PATH. PNG is lossless,
		// so the quality value 100 has no effect. Any failure returns null.
		String imgFilePath = Constant.WORDS_DIR_PATH + "/" + resID + ".png";
		FileOutputStream filePathOS;
		try {
			filePathOS = new FileOutputStream(imgFilePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, filePathOS);
			return imgFilePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isShowKetangbang(Context ctx) {
		// Returns false when there is no username, for three fixed account names, when points are
		// 0 or below, or before CREATE_INTO_TIMES exceeds 1.
		String name = PrefUtil.getUsername(ctx);
		if (name == null) {
			return false;
		}
		if (name.equals("10000000001") || name.equals("10000000002") || name.equals("test01")) {
			return false;
		}
		if (PrefUtil.getPoints(ctx) <= 0) {
			return false;
		}
		if (PrefUtil.get_CREATE_INTO_TIMES(ctx) <= 1) {
			return false;
		}
		return true;
	}

	public static String getSpeedStr_listen(Context ctx) {
		if (Build.VERSION.SDK_INT < 23) { // 小于23
			return "";
		}
		float speed = PrefUtil.get_PLAY_SPEED_LISTEN(ctx);
		// The comparisons use ==, so only a stored value exactly equal to one of these four float
		// literals gets a label. Any other value, and any device below API 23, gives "".
		if (speed == 0.6f) {
			return "慢×2";
		} else if (speed == 0.8f) {
			return "慢速";
		} else if (speed == 1.0f) {
			return "原速";
		} else if (speed == 1.3f) {
			return "快速";
		}
		return "";
	}

	public static boolean isPkgInstalled(Context cxt, String pkgName) {
		return false;
	}
	
	public static boolean isHaveLoadOurApp(Context ctx){
		String arr[]=new String[]{
			"com.csliyu.primary",
			};
		for(int i=0;i<arr.length;i++){
			if(isPkgInstalled(ctx,arr[i])){
				return true;
			}
		}
		return false;
	}

	public static boolean isWifi(Context ctx) {
		return true;
	}
	public static boolean isHuaweiTryUse(int maxIndex, int GroupId, int posi) {
		if(maxIndex<2){
			return  true;
		}
		return false;
	}
	
}
