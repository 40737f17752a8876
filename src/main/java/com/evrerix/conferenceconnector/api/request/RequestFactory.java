/*
 * Builds an ApiRequest subclass by reflection and fills in the stored user token. The token goes
 * into the Authorization header and, for TokenRequest types, also into the sKey parameter.
 */
package com.evrerix.conferenceconnector.api.request;

import android.content.Context;
import android.util.Log;

import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.config.AppConfig;

import java.lang.reflect.Constructor;

public class RequestFactory {

	public static final String LOG_TAG = "com.evrerix.conferenceconnector.api.request.factory";

	@SuppressWarnings("unchecked")
	public static <T extends ApiRequest> T create(final Context aContext,
                   final UrlConfig aConfig, final Class<T> aClass) {
		try {
			// The class must have a public constructor taking exactly a UrlConfig; any failure
			// here or below is logged and rethrown unchecked.
			Constructor<T> ctor = aClass.getConstructor(UrlConfig.class);
			T request = ctor.newInstance(aConfig);
			final String token = AppConfig.getToken(aContext);
			request.setAuthorization(token);
            if (request instanceof TokenRequest) {
                ((TokenRequest) request).setToken(token);
            }
			return request;
		} catch (final Exception e) {
			Log.e(LOG_TAG, "Request creation failed: class=" + aClass, e);
			throw new UnsupportedOperationException("Request creation failed", e);
		}
	}
}
