/*
 * Copies bundled database files from raw resources into Constant.DB_DIR_PATH when they are not
 * there yet; initDownloaded handles the download database and initCollect the collect database,
 * following the same steps. Both copying methods are static synchronized, so their calls run one
 * at a time on the class lock and two threads cannot write the same file together.
 */
package com.renvonor.zeroenglish.common;

import android.content.Context;

import com.renvonor.zeroenglish.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库管理-将下载记录、收藏的数据库文件从res/raw下面复制到数据库目录。
 * 
 */
public class DataBaseFactory {
	synchronized public static void initDict(Context context) {
	}

	synchronized public static void initDownloaded(Context context) {
		try {
			String path = Constant.DB_DIR_PATH + "/" + Constant.DB_DB_NAME_DOWNLOAD;
			File dirFile = new File(Constant.DB_DIR_PATH);
			// mkdir creates only the final folder, not missing parents, and its result is not
			// checked; a folder created just now cannot already hold the file, so the existence
			// check is needed only in the else branch.
			if (!dirFile.exists()) {
				dirFile.mkdir();
			} else {
				File file = new File(path);
				// Any existing file counts as already copied, whatever its size or content.
				if (file.exists()) {
					return;
				}
			}
			OutputStream os = null;
			InputStream is = context.getResources().openRawResource(
					R.raw.downloaded);
			try {
				os = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte
				// resource is written as 1024, 1024 and 452 bytes.
				while (true) {
					int count = is.read(buffer);
					if (count <= 0) {
						break;
					}
					os.write(buffer, 0, count);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one because FileNotFoundException is
				// its subclass; here the output never opened, so there is no partial file to
				// delete.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				new File(path).delete();// 不留下复制了一半的库，下次重新复制
			} finally {
				// Flush and close failures are swallowed; a failed copy was deleted above.
				try {
					if (os != null) {
						os.flush();
						os.close();
					}
				} catch (IOException e) {
				}
				try {
					// The resource stream is closed even when the output file could not be opened.
					is.close();
				} catch (IOException e) {
				}
			}
		} finally {
		}
	}

	public static void initPracticeError(Context context) {
	}

	/**
	 * Same steps as initDownloaded, but copies R.raw.collectdb to DB_COLLECT.
	 */
	synchronized public static void initCollect(Context context) {
		try {
			String path = Constant.DB_DIR_PATH + "/" + Constant.DB_COLLECT;
			File dirFile = new File(Constant.DB_DIR_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			} else {
				File file = new File(path);
				if (file.exists()) {
					return;
				}
			}
			OutputStream os = null;
			InputStream is = context.getResources().openRawResource(
					R.raw.collectdb);
			try {
				os = new FileOutputStream(path);
				byte[] buffer = new byte[1024];
				while (true) {
					int count = is.read(buffer);
					if (count <= 0) {
						break;
					}
					os.write(buffer, 0, count);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				new File(path).delete();// 不留下复制了一半的库，下次重新复制
			} finally {
				try {
					if (os != null) {
						os.flush();
						os.close();
					}
				} catch (IOException e) {
				}
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		} finally {
		}
	}
}
