/*
 * Robolectric shadow of WXAPIFactory.createWXAPI: it builds the real API object through
 * Shadow.directlyOn and wraps it in a dynamic proxy. The proxy adds each sendReq argument to the
 * static requests list and then passes every call on to that real object.
 */
package com.renvonor.zeroenglish;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Records each request the app hands the WeChat SDK; the SDK's own object then handles it. */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXAPIFactory", isInAndroidSdk = false)
public class WeChatShadow {
	/**
	 * Static and not cleared in this class, so entries add up across calls until a test clears the
	 * list.
	 */
	public static final List<BaseReq> requests = new ArrayList<>();

	@Implementation
	protected static IWXAPI createWXAPI(Context context, String appId) {
		IWXAPI real = Shadow.directlyOn(WXAPIFactory.class, "createWXAPI",
				ClassParameter.from(Context.class, context), ClassParameter.from(String.class, appId));
		return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendReq")) {
						requests.add((BaseReq) args[0]);
					}
					try {
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						// Rethrows what the real method threw, so callers see the same exception
						// as without the proxy.
						throw e.getCause();
					}
				});
	}
}
