/*
 * Signs in at door/signin by sending a digest of the conference id, email and password instead of
 * the raw values. Each of the three setters stores its field and then recomputes the hash
 * parameter. Once all three are set, the order of the setter calls does not change the result.
 */
package com.evrerix.conferenceconnector.api.request.door;

import android.text.TextUtils;

import com.evrerix.conferenceconnector.api.request.ApiRequest;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.SigninResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.util.Hash;

import java.text.MessageFormat;

public class SigninRequest extends ApiRequest<SigninResponse> {

    private String mEmail;
    private String mPassword;
    private String mConferenceId;

    public SigninRequest(UrlConfig aConfig) {
        super(SigninResponse.class, aConfig);
        setRetryPolicy(null);
    }

    public void setEmail(String aEmail) {
        mEmail = aEmail;
        updateHashParam();
    }

    public void setPassword(String aPassword) {
        mPassword = aPassword;
        updateHashParam();
    }

    public void setConferenceId(String aConferenceId) {
        mConferenceId = aConferenceId;
        updateHashParam();
    }

    /**
     * Sets hash directly; a later email, password or conference id setter overwrites it as soon as
     * the id and email are both non-empty.
     */
    public void setHash(String aHash) {
        setParam("hash", aHash);
    }

    protected void updateHashParam() {
        // Nothing is stored until both the id and the email are non-empty; if either later becomes
        // empty, the last stored hash stays.
        if (!TextUtils.isEmpty(mConferenceId) && !TextUtils.isEmpty(mEmail)) {
            // A null password counts as empty; id "12", email "u" and password "pw" give
            // "12::u::pw" before Hash.md5 is applied.
            String hash = MessageFormat.format("{0}::{1}::{2}", mConferenceId, mEmail, mPassword != null ? mPassword : "");
            hash = Hash.md5(hash);
            setParam("hash", hash);
        }
    }

    @Override
    protected String getMethodUrl() {
        return "door/signin" ;
    }


    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
