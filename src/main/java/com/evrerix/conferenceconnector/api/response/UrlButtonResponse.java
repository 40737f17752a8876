/*
 * Result holds a url and a flag, false by default, for opening it in an external browser.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

public class UrlButtonResponse extends BaseResponse<UrlButtonResponse.Result> {

    public static class Result extends TimeInfoVO {

        public String url;
        public boolean openInExternalBrowser;
    }
}
