/*
 * Gives every ResponseListener callback an empty body, so subclasses override only the outcomes
 * they care about.
 */
package com.evrerix.conferenceconnector.api.listener;

public abstract class SimpleResponseListener<RESULT> extends ResponseListener<RESULT> {

    @Override
    public void onSuccess(RESULT aResult) {}

    @Override
    public void onNetworkError(Throwable throwable) {}

    @Override
    public void onServerError(String errorMessage, int errorCode) {}

}
