/*
 * Decrypts a file's bytes with a DES key that every instance shares. The constructor builds the
 * static key once from an eight-byte array whose values come from UtilB. jiemi then makes up to
 * three decryption attempts through jiemi_catch and returns the first result that is not null.
 */
package com.renvonor.englishyinbiao.query;

import android.content.Context;

import com.renvonor.englishyinbiao.common.UtilB;
import com.renvonor.zeroenglish.HomeGroupActivity;
import com.renvonor.zeroenglish.update.SecureRamdon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class QueryTestActivity {
	/**
	 * Static, so the first successful construction sets the key for every instance; if generation
	 * fails it stays null and the next constructor tries again.
	 */
	public static SecretKey key ;
public QueryTestActivity(Context context){
	if(key==null){
		UtilB utilB = new UtilB();
		DESKeySpec dks;
		try {
			dks = new DESKeySpec(new byte[] {(byte)(utilB.sumTwentyFourThirty()-21), (byte) (utilB.getSixteen()-96), (byte) (utilB.sumSixPlusTwo()+6), (byte) (utilB.getBaseMinus()-99),
					(byte) (utilB.getRangeTwentyFour()-105), (byte) (utilB.diffBaseMinusThirtyMinusSeven()+52), (byte) (utilB.diffSixMinusEight()+89), (byte) (utilB.diffFortyOneMinusEight()+76)});
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);
		} catch (Exception e) {
			HomeGroupActivity.exceptionStr=e.toString();
			e.printStackTrace();
		}
	}
}
/**
 * The file is reopened before each attempt because jiemi_catch reads the stream to its end and
 * closes it. The attempts use bare "DES", then explicit ECB/PKCS5Padding, then bare "DES" again
 * with catchlevel 2, so only that last failure is recorded. If the file can't be opened, the null
 * stream makes that attempt return null.
 */
public byte[] jiemi(final String src,final Context context) {
		FileInputStream is=null;
		try {
			is = new FileInputStream(new File(src));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			is=null;
		}
		byte[]  result= jiemi_catch(is,context,0,0);
		if(result!=null){
			return result;
		}
		try {
			is = new FileInputStream(new File(src));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			is=null;
		}
		result= jiemi_catch(is,context,1,1);
		if(result!=null){
			return result;
		}
		try {
			is = new FileInputStream(new File(src));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			is=null;
		}
		result=  jiemi_catch(is,context,0,2);
		return result;
	}
    
/**
 * Any exception, from a null stream to bad padding, becomes a null result. transfromation 0
 * selects "DES" and any other value selects "DES/ECB/PKCS5Padding".
 */
public byte[] jiemi_catch(InputStream is,Context context,int transfromation,int catchlevel){
	try {
		SecureRamdon sr = new SecureRamdon(context);
		Cipher cipher =  null;
		if(transfromation==0){
			cipher = Cipher.getInstance("DES");
		}else{
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		}
		
		cipher.init(Cipher.DECRYPT_MODE, key,sr);
		// The buffer is sized from available() and filled by a single read, and doFinal then
		// decrypts the whole file in memory.
		byte[] src = new byte[is.available()];
		is.read(src);
		is.close();
		byte[] result =  cipher.doFinal(src);
		return result;
	} catch (Exception e) {
		// only the last attempt records the error
		if(catchlevel==2){
			HomeGroupActivity.exceptionStr=e.toString();
		}
		return null;
	}
}
}
