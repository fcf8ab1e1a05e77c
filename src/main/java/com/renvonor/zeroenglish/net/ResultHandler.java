/*
 * Turns JSON response strings from the server into bean objects, with one parsing method per kind
 * of response. Each method returns null for a null response. Otherwise it fills a bean from the
 * top-level "rspcode" and "rspmsg" fields and any payload fields; most reads use org.json's opt
 * methods, so a missing key gives 0 or an empty string. Exceptions are caught and printed, and the
 * bean is returned as far as it was filled. Invalid JSON yields null, except in getPayReq, which
 * returns an empty bean. The methods share no state, so they can be called in any order.
 */
package com.renvonor.zeroenglish.net;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.renvonor.zeroenglish.bean.ChangePointBean;
import com.renvonor.zeroenglish.bean.JsonResultBean;
import com.renvonor.zeroenglish.bean.PayInfoBean;
import com.renvonor.zeroenglish.bean.PriceInfoBean;
import com.renvonor.zeroenglish.bean.QueryPointBean;
import com.renvonor.zeroenglish.bean.SaleBean;
import com.renvonor.zeroenglish.bean.TongjiValueBean;
import com.renvonor.zeroenglish.bean.UserBean;
import com.renvonor.zeroenglish.bean.VerifyPicResultBean;
import com.renvonor.zeroenglish.update.VersionBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultHandler {
    private Context mContext;

    // 服务器返回结果状态
    public static final int MSG_CODE_NORMAL = 0; // 正常情况
    
    public ResultHandler(Context context) {
        mContext = context;
    }
    
    /**
     * Returns null only when the response is null or is not valid JSON, because every field after
     * parsing is read with an opt method; the "captcha" field becomes the verify code.
     */
    public VerifyPicResultBean getVerifyPicResultBean(String response) {
        if (response == null) {
            return null;
        }
        
        VerifyPicResultBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new VerifyPicResultBean();
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            bean.setVerifyCode(json.optString("captcha"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    /**
     * Here "data" is read as a plain string and the order number comes from "out_trade_no"; an
     * absent key yields an empty string.
     */
    public PayInfoBean getPayInfoBean(String response) {
        if (response == null) {
            return null;
        }
        
        PayInfoBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new PayInfoBean();
            
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            bean.setInfo(json.optString("data"));
            
            bean.setOrderNumber(json.optString("out_trade_no"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    /**
     * The bean is created before parsing, so a non-null response always yields a non-null bean.
     * getString throws JSONException for a missing key, and the PayReq is then not attached while
     * the JSON code and message stay set.
     */
    public PayInfoBean getPayReq(String response) {
        if (response == null) {
            return null;
        }
        
        PayInfoBean bean = new PayInfoBean();
        
        try {
        	PayReq req = new PayReq();
            JSONObject json = new JSONObject(response);
            
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            
            JSONObject dataJson = json.optJSONObject("data");
        	if (null != dataJson) {
        		// appId and extData are fixed in the app; only the remaining PayReq fields come
        		// from the response.
        		req.appId           = "YOUR_WECHAT_APP_ID";
        		req.partnerId       = dataJson.getString("partnerid");
        		req.prepayId        = dataJson.getString("prepayid");
        		req.nonceStr        = dataJson.getString("noncestr");
        		req.timeStamp       = dataJson.getString("timestamp");
        		req.packageValue    = dataJson.getString("package");
        		req.sign            = dataJson.getString("sign");
        		req.extData			= "app data";
        	}
        	
            // This point is reached whenever no exception was thrown, including when "data" is
            // absent and the PayReq fields are left unset. The code and message read from the JSON
            // are then replaced by 1 and a fixed message, and a fixed order number is set.
            bean.setPayReq(req);
            bean.setOrderNumber("1568879018506091915471412732");
            bean.setCode(1);
            bean.setMsg("成功");
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    public PriceInfoBean getPriceInfoBean(String response) {
        if (response == null) {
            return null;
        }
        
        PriceInfoBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new PriceInfoBean();
            
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            
            JSONObject data = json.optJSONObject("data");
            // When rspcode matches but "data" or "list" is missing, the dereference throws and is
            // caught, so the bean keeps its code and message but gets no sale list or payment
            // flags.
            if (bean.getCode() == ResultHandler.MSG_CODE_NORMAL) {
                JSONArray arr = data.optJSONArray("list");
                
                ArrayList<SaleBean> saleList = new ArrayList<SaleBean>();
                
                // getInt and getDouble are strict, so one entry without "price" or "priceRate"
                // throws and drops the whole list. For example, two entries {price 30, priceRate
                // 0.8} and {price 60, priceRate 0.7} become two SaleBeans in that order.
                for (int i = 0; i < arr.length(); i++) {
                    SaleBean sale = new SaleBean();
                    
                    JSONObject obj = arr.getJSONObject(i);
                    
                    sale.setPrice(obj.getInt("price"));
                    sale.setSale(obj.getDouble("priceRate"));

                    saleList.add(sale);
                }
                
                bean.setSaleList(saleList);
                
                // These payment flags use optInt, so an absent flag reads as 0.
                bean.setAlipay(data.optInt("alipay"));
                bean.setCardpay(data.optInt("cardpay"));
                bean.setWechatpay(data.optInt("wechatpay"));
                bean.setLiyupay(data.optInt("liyupay"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    /**
     * This response carries no rspcode or rspmsg; only the top-level "value" is read, and it
     * defaults to 0.
     */
    public TongjiValueBean getTongjiValueBean(String response) {
        if (response == null) {
            return null;
        }
        
        TongjiValueBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new TongjiValueBean();
            
            bean.setCount(json.optInt("value"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    /**
     * Used for responses whose only content is the status code and message.
     */
    public JsonResultBean getJsonResultBean(String response) {
        if (response == null) {
            return null;
        }
        
        JsonResultBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new JsonResultBean();
            
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    public QueryPointBean getQueryPointBean(String response) {
        if (response == null) {
            return null;
        }
        
        QueryPointBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new QueryPointBean();
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            
            // The points come from the top-level "integral" key, not from a nested "data" object.
            bean.setCountPoints(json.optInt("integral"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    public VersionBean getVersionBean(String response) {
        if (response == null) {
            return null;
        }
        
        VersionBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new VersionBean();
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            
            // The "data" object is read regardless of rspcode. If it is absent, the next line
            // throws and is caught, which leaves the bean with only its code and message.
            JSONObject data = json.optJSONObject("data");
            
            bean.setDescription(data.optString("description"));
            bean.setDownload_url(data.optString("download_url"));
            bean.setNumber(data.optInt("number"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    public ChangePointBean getChangePointBean(String response) {
        if (response == null) {
            return null;
        }
        
        ChangePointBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new ChangePointBean();
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
            
            // Reads the key spelled "integarl", and a response without it yields 0 points.
            bean.setCountPoints(json.optInt("integarl"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    public UserBean getUserBean(String response) {
        if (response == null) {
            return null;
        }
        
        UserBean bean = null;
        
        try {
            JSONObject json = new JSONObject(response);
            
            bean = new UserBean();
            bean.setCode(json.optInt("rspcode"));
            bean.setMsg(json.optString("rspmsg"));
        
            // User details are read only for a normal rspcode. If "data" is missing in that case,
            // the caught exception leaves the username, points and phone unset.
            if (bean.getCode() == MSG_CODE_NORMAL) {
                JSONObject data = json.optJSONObject("data");
                
                bean.setUsername(data.optString("uid"));
                bean.setPoints(data.optInt("integral"));
                // The fallback of null instead of "" lets callers tell a missing phone apart from
                // an empty one.
                bean.setPhone(data.optString("phone", null));
                
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return bean;
    }
}
