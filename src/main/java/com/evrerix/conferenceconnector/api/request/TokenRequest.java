/*
 * Wraps an ApiRequest call so that a ServerException with code 401 leads to one silent sign-in.
 * The sign-in saves the new login data, replaces the sKey parameter with the new token and repeats
 * the call. Guests, a missing hash, a second 401 and every other server error are rethrown after
 * the RoboSpice retry policy is cleared.
 */
package com.evrerix.conferenceconnector.api.request;

import android.text.TextUtils;

import com.evrerix.conferenceconnector.CCCommonApplication;
import com.evrerix.conferenceconnector.api.ServerException;
import com.evrerix.conferenceconnector.api.request.door.SigninRequest;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.config.AppConfig;

public abstract class TokenRequest<T> extends ApiRequest<T> {
    /**
     * Set before the sign-in, so a 401 from the repeated call is rethrown instead of starting
     * another refresh.
     */
    private boolean mTokenRefreshCalled;

    public TokenRequest(Class<T> clazz, UrlConfig aConfig) {
        super(clazz, aConfig);
    }

    public void setToken(final String aToken) {
        setParam("sKey", aToken);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        T res;
        try {
            res = super.loadDataFromNetwork();
        } catch (ServerException e) {
            // on an expired token, sign in again once with the stored hash and retry
            if (e.getErrorCode() == 401 && !mTokenRefreshCalled) {
                final CCCommonApplication ctx = CCCommonApplication.instance();
                if (AppConfig.isGuest(ctx)) {
                    // Clearing the retry policy stops RoboSpice from retrying this request after
                    // the rethrow.
                    setRetryPolicy(null);
                    throw e;
                }

                final String hash = AppConfig.getLoginHash(ctx);
                if (TextUtils.isEmpty(hash)) {
                    setRetryPolicy(null);
                    throw e;
                }

                mTokenRefreshCalled = true;
                SigninRequest request = new SigninRequest(ctx.urlConfig());
                request.setRetryPolicy(null);
                request.setHash(hash);
                // The sign-in runs synchronously on this thread with retries off, so its failure
                // propagates straight out.
                SigninResponse response = request.loadDataFromNetwork();
                AppConfig.setLoginData(ctx, response.getResult(), false);
                setToken(response.getResult().token);
                return loadDataFromNetwork();
            }

            setRetryPolicy(null);
            throw e;
        }

        return res;
    }
}
