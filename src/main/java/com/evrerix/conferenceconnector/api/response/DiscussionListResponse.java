/*
 * Response whose result holds a list of DiscussionVO.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.List;

public class DiscussionListResponse extends BaseResponse<DiscussionListResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Starts as an empty list and has only a getter, which returns this same list object.
         */
        private List<DiscussionVO> mDiscussions = new ArrayList<>();

        public List<DiscussionVO> getDiscussions() {
            return mDiscussions;
        }
    }
}
