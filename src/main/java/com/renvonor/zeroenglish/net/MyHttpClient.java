package com.renvonor.zeroenglish.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyHttpClient {
	
	public static void main(String[] args) throws Exception {
		ExecutorService es = Executors.newCachedThreadPool();
		// The bound of 1 submits a single task. Raising it runs that many concurrent copies, each
		// with its own DefaultHttpClient.
		for(int i = 0;i < 1;i++) {
			es.execute(new Runnable() {
				
				@Override
				public void run() {
					testApp008();
				}
			});
		}
		
		// shutdown lets the submitted task finish but accepts no new ones. The pool's non-daemon
		// threads keep the JVM alive until the request returns.
		es.shutdown();
	}
	
	public static Map<String, String> testApp001() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为手机號码）UID 
		map.put("UPWD", "123456");
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App001Action.action",
				map);
		System.out.println(result);
		// Returns the map that was sent, not the server's response; the response is only printed.
		return map;
	}
	
	public static Map<String, String> testApp002() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为手机號码）UID 
		map.put("UPWD", "123456");
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App002Action.action",
				map);
		System.out.println(result);
		return map;
	}
	public static Map<String, String> testApp003() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为手机號码）UID 
		map.put("UPhoneNO", "0");
		map.put("UEmail", "0");
		map.put("UName", "0");
		// This non-ASCII value is UTF-8 percent-encoded by HttpXmlClient's form builder.
		map.put("USchool", "山东");
		map.put("ULocal", "0");
		map.put("USEX", "0");
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App003Action.action",
				map);
		System.out.println(result);
		return map;
	}
	public static Map<String, String> testApp004() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为手机號码）UID 
		map.put("UPWD1", "123456");
		map.put("UPWD2", "654321");
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App004Action.action",
				map);
		System.out.println(result);
		return map;
	}
	public static Map<String, String> testApp005() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为手机號码）UID 
		map.put("UAmt", "1");// 增加授权金额（积分）
		map.put("UpayNo", "0000001");// 第三方平台交易识别码 没有传“-1”; 
		// Apart from this "01" channel value and the endpoint, the fields match testApp006, which
		// sends "1".
		map.put("Uchannel", "01");// 1-银联  2-支付宝 3-微信支付 4-线下充值
		map.put("UIntegarl", "50");// 增加的积分数量（积分）
		// Only the two points-adding tests send an account field; LoadDataManager's add-points
		// request omits it.
		map.put("UAccno", "user@mail.example");// 第三方平台帐号
		
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App005Action.action",
				map);
		System.out.println(result);
		return map;
	}
	
	public static Map<String, String> testApp006() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为手机號码）UID 
		map.put("UAmt", "1");// 增加授权金额（积分）
		map.put("UpayNo", "0000001");// 第三方平台交易识别码 没有传“-1”; 
		map.put("Uchannel", "1");// 1-银联  2-支付宝 3-微信支付 4-线下充值
		map.put("UIntegarl", "50");// 增加的积分数量（积分）
		map.put("UAccno", "user@mail.example");// 第三方平台帐号
		
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App006Action.action",
				map);
		System.out.println(result);
		return map;
	}
	
	public static Map<String, String> testApp008() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UID", "13900000001");//String Y 用户代码（UID 为账号）UID 
		// Sends channel "0" with 50 points to App008Action; no other test sends channel "0".
		map.put("Uchannel", "0");// 1-积分  2-爱心金
		map.put("UIntegarl", "50");// 扣除的积分数量（积分）
		
		map.put("AID", "0001");
		map.put("VID", "001");
		map.put("SID", "123122322111");
		map.put("PID", "321233");
		map.put("UDID", "111111");
		String result = HttpXmlClient.post("http://127.0.0.1:8080/app_cms/App008Action.action",
				map);
		System.out.println(result);
		return map;
	}
	
}
