/*
 * Response whose result carries the "banners" array as a list of strings, set through the
 * annotated setter.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannersListResponse extends BaseResponse<BannersListResponse.Result> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result extends TimeInfoVO {

        /**
         * Stays null until the setter runs, so getBanners returns null when the JSON has no
         * "banners" key.
         */
        private List<String> mBanners;

        public List<String> getBanners() {
            return mBanners;
        }

        @JsonProperty("banners")
        public void setBanners(List<String> aBanners) {
            mBanners = aBanners;
        }
    }
}
