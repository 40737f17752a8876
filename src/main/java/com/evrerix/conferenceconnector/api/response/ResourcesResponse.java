/*
 * Response whose result lists resource folders as FolderResourceVO entries next to a list of
 * deleted folders, each of which holds a categoryId, name and updated Date.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;
import com.evrerix.conferenceconnector.api.response.vo.resources.FolderResourceVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResourcesResponse extends BaseResponse<ResourcesResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Both lists start empty, so the getters return empty lists instead of null when nothing
         * fills them.
         */
        private List<FolderResourceVO> mFolders = new ArrayList<>();
        private List<DeletedFolder> mDeletedFolders = new ArrayList<>();

        public List<FolderResourceVO> getFolders() {
            return mFolders;
        }

        public List<DeletedFolder> getDeletedFolders() {
            return mDeletedFolders;
        }
    }

    public static class DeletedFolder {

        public String categoryId;
        public String name;
        public Date updated;
    }
}
