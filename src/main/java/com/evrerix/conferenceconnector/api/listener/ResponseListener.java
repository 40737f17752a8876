/*
 * Turns RoboSpice's success and failure callbacks into typed hooks. Every result first calls
 * onBeforeResult. A failure is then sorted by its cause into a server error, with message and
 * code, or a network error, and a success is handed to onSuccess.
 */
package com.evrerix.conferenceconnector.api.listener;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evrerix.conferenceconnector.api.ServerException;

public abstract class ResponseListener<RESULT> {
	private RequestListener<RESULT> mRequestListener = new RequestListener<RESULT>() {
		@Override
		public void onRequestFailure(SpiceException e) {
			ResponseListener.this.onBeforeResult();

			// Only a ServerException cause reaches onServerError; any other cause, including a
			// parse error or a null cause, goes to onNetworkError.
			final Throwable throwable = e.getCause();
            if (throwable instanceof ServerException) {
                final ServerException ex = (ServerException) throwable;
                ResponseListener.this.onServerError(ex.getMessage(), ex.getErrorCode());
            } else {
                ResponseListener.this.onNetworkError(throwable);
            }
		}

		@Override
		public void onRequestSuccess(RESULT aResult) {
			ResponseListener.this.onBeforeResult();

			ResponseListener.this.onSuccess(aResult);
		}
	};

	public abstract void onNetworkError(Throwable throwable);
    public abstract void onServerError(String errorMessage, int errorCode);

	/**
	 * Client code should override this method to check the response
	 */
	public void onSuccess(RESULT aResult) {}

	public void onBeforeResult() { }

	public RequestListener<RESULT> getRequestListener() {
		return mRequestListener;
	}
	
}
