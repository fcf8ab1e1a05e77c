/*
 * Holds one dictionary entry as plain fields with getters and setters. Most text fields are kept
 * in a stored form, and their getters pass them through removeAndDecode, which URL-decodes the
 * value as UTF-8 and then shifts every character down by one; english, chinese, termIndex and
 * version are returned exactly as stored.
 */
package com.renvonor.zeroenglish.query;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/***
 * 单词model类
 * 
 */
public class DictWord implements Serializable{

	private boolean secret=true;
	
	private String english;
	private String yinbiao;
	private String chinese;
	private String form;
	private String useMethod;
	private String analyse;
	private String commonError;
	private String cihui;
	private String example;
	private String classic;
	private int termIndex;
	private int version;
	
	public String getEnglish() {
		return english;
	}
	
	public void setEnglish(String english) {
		this.english = english;
	}

	public String getYinbiao() {
		return removeAndDecode(yinbiao);
	}

	public void setYinbiao(String yinbiao) {
		this.yinbiao = yinbiao;
	}

	public String getChinese() {
		return chinese;
	}
	
	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
	
	public String getForm() {
		return removeAndDecode(form);
	}
	
	public void setForm(String form) {
		this.form = form;
	}
	
	public String getUseMethod() {
		return removeAndDecode(useMethod);
	}
	
	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}
	
	public String getAnalyse() {
		return removeAndDecode(analyse);
	}
	
	public void setAnalyse(String analyse) {
		this.analyse = analyse;
	}
	
	public String getCommonError() {
		return removeAndDecode(commonError);
	}
	
	public void setCommonError(String commonError) {
		this.commonError = commonError;
	}
	
	public String getCihui() {
		return removeAndDecode(cihui);
	}
	
	public void setCihui(String cihui) {
		this.cihui = cihui;
	}
	
	public String getExample() {
		return removeAndDecode(example);
	}
	
	public void setExample(String example) {
		this.example = example;
	}
	
	public String getClassic() {
		return removeAndDecode(classic);
	}
	
	public void setClassic(String classic) {
		this.classic = classic;
	}
	
	public int getTermIndex() {
		return termIndex;
	}

	public void setTermIndex(int termIndex) {
		this.termIndex = termIndex;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	/***
	 * 去除防盗字符串，解码URL
	 * @param str
	 * @return
	 */
	public String removeAndDecode(String str){
		// Null or empty input gives an empty string, so the decoding getters never return null.
		if(str==null || str.length()==0)return "";
		String result="";
		try{
			// If UTF-8 is reported unsupported, result stays empty and an empty string is
			// returned; a malformed percent escape throws IllegalArgumentException, which is not
			// caught here.
			result=URLDecoder.decode(str,"utf-8");
		}catch(UnsupportedEncodingException ex){
			ex.printStackTrace();
		}
		return removeSecret(result);
	}
	
	/***
	 * 去除解密
	 * @param str
	 * @return
	 */
	public String removeSecret(String str){
		if(str==null)return "";
		StringBuffer buffer=new StringBuffer();
		char[] cs=str.toCharArray();
		for(int i=0;i<cs.length;i++)
		{
			// Each char drops by one code unit, so a decoded "cppl" becomes "book"; a char of
			// value 0 wraps round to 0xFFFF.
			buffer.append(""+(char)(cs[i]-1));
		}
		return buffer.toString();
	}
	
}
