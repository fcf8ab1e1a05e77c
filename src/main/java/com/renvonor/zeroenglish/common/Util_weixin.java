/*
 * Encodes a Bitmap as a PNG at quality 100 into a byte array, and recycles the bitmap afterwards
 * when asked to.
 */
package com.renvonor.zeroenglish.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具：把缩略图转成字节数组（微信要求小于 32K）。
 */
public class Util_weixin {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens after compress, so the bitmap is still valid while it is encoded.
			// The caller must not use bmp after this.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
