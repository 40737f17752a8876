/*
 * Response whose result lists DiscussionVO posts and, separately, deleted posts identified by id,
 * pageId and a deletion Date; getPosts and getDeletedPosts expose the two lists.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdatedPostListResponse extends BaseResponse<UpdatedPostListResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Both start empty, so the getters return empty lists rather than null when nothing fills
         * them.
         */
        private List<DiscussionVO> mList = new ArrayList<>();
        private List<DeletedDiscussion> mDeleted = new ArrayList<>();

        public List<DiscussionVO> getPosts() {
            return mList;
        }

        public List<DeletedDiscussion> getDeletedPosts() {
            return mDeleted;
        }
    }

    public static class DeletedDiscussion {

        public String id;
        public String pageId;
        public Date deleted;
    }
}
