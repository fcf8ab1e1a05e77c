/*
 * Provides DES helpers built on two separate key sources. The constructor derives the key field
 * from a seed string through KeyGenerator, and encrypt and decrypt use that key to stream one file
 * into another in 1 KB chunks. The jiemi methods instead build a local key from a DESKeySpec,
 * decrypt a whole stream or raw resource in memory with a SecureRamdon built from the Context
 * passed to Cipher.init, and return null on any failure instead of throwing.
 */
package com.renvonor.zeroenglish.query;

import android.content.Context;

import com.renvonor.zeroenglish.update.SecureRamdon;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class QueryTestActivity {

	/**
	 * Set by getKey in the constructor and used only by encrypt and decrypt; the jiemi methods
	 * build their own local key.
	 */
	Key key;

	public QueryTestActivity(String s) {
		getKey(s);
	}

	// 依次尝试不同的解密方式，成功则返回解密后的数据
	public byte[] jiemi(int rawid, Context context) {
		byte[] ret = null;
		InputStream firstStream = context.getResources().openRawResource(rawid);
		ret = jiemi_catch(firstStream, context, 0);
		if (ret != null) {
			return ret;
		}
		InputStream secondStream = context.getResources().openRawResource(rawid);
		ret = jiemi_catch(secondStream, context, 1);
		if (ret != null) {
			return ret;
		}
		InputStream thirdStream = context.getResources().openRawResource(rawid);
		ret = jiemi_catch(thirdStream, context, 0);
		return ret;
	}

	/**
	 * Mode 0 requests the "DES" transformation and any other value "DES/ECB/PKCS5Padding"; any
	 * exception, including a padding failure in doFinal, yields null.
	 */
	public byte[] jiemi_catch(InputStream is, Context context, int mode) {
		try {
			SecureRamdon ra=new SecureRamdon(context);

			byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };

			// 使用DES算法产生密钥规则类型
			DESKeySpec desKeySpec = new DESKeySpec(salt);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成密钥
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key key = keyFactory.generateSecret(desKeySpec);

			// Cipher对象实际完成解密操作
			Cipher c = null;
			if (mode == 0) {
				c = Cipher.getInstance("DES");
			} else {
				c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			}
			// 用密匙初始化Cipher对象
			c.init(Cipher.DECRYPT_MODE, key, ra);

			// 真正开始解密操作
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			return c.doFinal(bytes);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Does the same as jiemi_catch with mode 0 for a caller-supplied stream, which it closes.
	 */
	public byte[] jiemi(InputStream is, Context context) {
		try {
			// DES算法要求有一个可信任的随机数源
			SecureRamdon ra=new SecureRamdon(context);
			byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };

			// 使用DES算法产生密钥规则类型
			DESKeySpec desKeySpec = new DESKeySpec(salt);
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成密钥
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key key = keyFactory.generateSecret(desKeySpec);

			// Cipher对象实际完成解密操作
			Cipher c = Cipher.getInstance("DES");
			// 用密匙初始化Cipher对象
			c.init(Cipher.DECRYPT_MODE, key, ra);

			// 真正开始解密操作
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			return c.doFinal(bytes);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The seed string's bytes in the default charset seed the SecureRandom that KeyGenerator uses;
	 * any failure is rethrown unchecked, so the constructor fails too.
	 */
	public void getKey(String s) {
		KeyGenerator generator;
		try {
			generator = KeyGenerator.getInstance("DES");
			generator.init(new SecureRandom(s.getBytes()));
			key = generator.generateKey();
		} catch (Exception e) {
			throw new RuntimeException("Error initializing SqlMap class. Cause: "
					+ e);
		}
	}

	// 加密
	public void encrypt(String s, String url) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		InputStream in = new FileInputStream(s);
		OutputStream out = new FileOutputStream(url);
		CipherInputStream cin = new CipherInputStream(in, cipher);
		byte[] cache = new byte[1024];
		int nRead = 0;
		// read returns -1 at the end of input, which ends the copy.
		while ((nRead = cin.read(cache)) > 0) {
			out.write(cache, 0, nRead);
		}
		cin.close();
		in.close();
		out.close();
	}

	// 解密
	public void decrypt(String s, String url) throws Exception {
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		InputStream in = new FileInputStream(s);
		OutputStream out = new FileOutputStream(url);
		CipherOutputStream cout = new CipherOutputStream(out, cipher);
		byte[] cache = new byte[1024];
		int nRead = 0;
		while ((nRead = in.read(cache)) >= 0) {
			System.out.println();
			cout.write(cache, 0, nRead);
		}
		cout.close();
		out.close();
		in.close();
	}
}
