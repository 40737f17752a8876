/*
 * Registers an attendee at door/registerAttendee, using the name, email and password setters of
 * RegisterRequest plus a conference code.
 */
package com.evrerix.conferenceconnector.api.request.door;

import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;

public class RegisterAttendeeRequest extends RegisterRequest {

    public RegisterAttendeeRequest(UrlConfig aConfig) {
        super(BaseResponse.class, aConfig);
        setRetryPolicy(null);
    }

    /**
     * The key is conferenceCode, matching CreateGuestRequest.
     */
    public void setConferenceCode(String aCode) {
        setParam("conferenceCode", aCode);
    }

    @Override
    protected String getMethodUrl() {
        return "door/registerAttendee" ;
    }
}
