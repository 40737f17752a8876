/*
 * Response whose result holds a list of NewsVO; the list starts empty and getNews returns that
 * same list object.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.NewsVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.List;

public class NewsListResponse extends BaseResponse<NewsListResponse.Result> {

    public static class Result extends TimeInfoVO {

        private List<NewsVO> mNewsList = new ArrayList<>();

        public List<NewsVO> getNews() {
            return mNewsList;
        }
    }
}
