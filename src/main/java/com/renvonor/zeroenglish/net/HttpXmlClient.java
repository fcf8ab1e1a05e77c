/*
 * Sends HTTP GET requests or URL-encoded POST forms with Apache HttpClient and returns the
 * response body as a string. Each public call creates its own DefaultHttpClient and passes the
 * request to invoke, which runs sendRequest and then paseResponse. It then shuts down that
 * client's connection manager. Network and parse errors are printed rather than thrown and come
 * back as a null result, so callers must treat null as failure.
 */
package com.renvonor.zeroenglish.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpXmlClient {

	String qemuCheckCommand = "getprop ro.kernel.qemu";

	/**
	 * Posts the given parameters as a URL-encoded form.
	 * 
	 * @param url
	 * @param map
	 * @return the response body, or null on failure
	 */
	public static String post(String url, Map<String, String> map) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = postForm(url, map);
		String result = invoke(httpClient, request);
		// Shutdown comes after invoke has read the whole body into a String, so closing the
		// connections here cannot cut off the response.
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	public static String get(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = new HttpGet(url);
		String result = invoke(httpClient, request);
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	/*------------------------------------------------------------------------------*/

	private static String invoke(DefaultHttpClient httpClient,
			HttpUriRequest request) {

		// A null response from a failed send passes straight through, and paseResponse turns it
		// into a null result.
		HttpResponse response = sendRequest(httpClient, request);
		String result = paseResponse(response);
		return result;
	}

	private static String paseResponse(HttpResponse response) {
		String result = null;
		if (response == null) {
			return null;
		}
		HttpEntity entity = response.getEntity();
		EntityUtils.getContentCharSet(entity);

		try {
			// Reads the entity fully and decodes it with the charset declared in its Content-Type
			// header.
			result = EntityUtils.toString(entity);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private static HttpResponse sendRequest(DefaultHttpClient httpClient,
			HttpUriRequest request) {
		HttpResponse response = null;
		try {
			// On ClientProtocolException or IOException the response stays null.
			response = httpClient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	private static HttpPost postForm(String url, Map<String, String> params) {
		HttpPost httpost = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		Set<String> keySet = params.keySet();
		// Field order in the body follows the map's iteration order. For a HashMap that order is
		// unspecified.
		for (String key : keySet) {
			nvps.add(new BasicNameValuePair(key, params.get(key)));
		}

		try {
			// Names and values are percent-encoded as UTF-8, so non-ASCII values such as Chinese
			// text survive. If the encoding were rejected, the POST would go out with no entity.
			httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httpost;
	}

}
