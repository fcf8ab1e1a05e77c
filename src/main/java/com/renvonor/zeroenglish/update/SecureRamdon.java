/*
 * Extends SecureRandom with a constructor that takes a Context, ignores it, and keeps the default
 * seeding.
 */
package com.renvonor.zeroenglish.update;

import android.content.Context;

import java.security.SecureRandom;

/**
 * 解密时交给 Cipher 的随机源。
 */
public class SecureRamdon extends SecureRandom {
	public SecureRamdon(Context context) {
		super();
	}
}
