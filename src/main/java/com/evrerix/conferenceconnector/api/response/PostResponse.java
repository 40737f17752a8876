/*
 * Response whose result carries one DiscussionVO and its own success flag, both set through
 * annotated setters; unknown keys are ignored at both levels.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostResponse extends BaseResponse<PostResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO implements Serializable {

        private DiscussionVO mDiscussion;
        /**
         * Read from a "success" key inside the result, separate from the envelope's top-level
         * success flag in BaseResponse; it is false when absent.
         */
        private boolean isSuccess;

        public DiscussionVO getDiscussion() {
            return mDiscussion;
        }

        @JsonProperty("discussion")
        public void setDiscussion(DiscussionVO aDiscussion) {
            mDiscussion = aDiscussion;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        @JsonProperty("success")
        public void setSuccess(boolean aIsSuccess) {
            isSuccess = aIsSuccess;
        }
    }
}
