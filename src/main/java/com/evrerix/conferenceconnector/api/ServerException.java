/*
 * Carries a server-reported error message plus a numeric code; the one-argument constructor leaves
 * the code at 0.
 */
package com.evrerix.conferenceconnector.api;

public class ServerException extends Exception {
	private int mErrorCode;

    public ServerException(final String detailMessage) {
        super(detailMessage);
        mErrorCode = 0;
    }

	public ServerException(final String detailMessage, final int aErrorCode) {
        super(detailMessage);
		mErrorCode = aErrorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
