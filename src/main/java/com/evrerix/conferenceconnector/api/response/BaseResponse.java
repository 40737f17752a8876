/*
 * Generic envelope that most responses here extend: a "success" flag plus a "result" body whose
 * type each subclass fixes, bounded by TimeInfoVO so each result carries the inherited timestamp
 * and tzOffset fields. Unknown keys are ignored instead of failing the parse.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse<T extends TimeInfoVO> {

    /**
     * Defaults to false when the JSON omits "success".
     */
    private boolean mSuccess;
    private T mResult;

    public boolean isSuccess() {
        return mSuccess;
    }

    @JsonProperty("success")
    public void setSuccess(boolean aSuccess) {
        mSuccess = aSuccess;
    }

    public T getResult() {
        return mResult;
    }

    @JsonProperty("result")
    public void setResult(T aResult) {
        mResult = aResult;
    }

    @Override
    public String toString() {
        return "Response{" +
                "success=" + mSuccess +
                ", result=" + mResult +
                '}';
    }
}
