/*
 * Response whose result carries one text string alongside the timestamp fields inherited from
 * TimeInfoVO.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

public class AboutResponse extends BaseResponse<AboutResponse.Result> {

    public static class Result extends TimeInfoVO {
        public String text;
    }
}
