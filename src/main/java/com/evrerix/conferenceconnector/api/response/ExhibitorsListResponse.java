/*
 * Response whose result splits exhibitors into current entries and deleted entries; a deleted
 * entry holds only its id, pageID and a deletion Date.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExhibitorsListResponse extends BaseResponse<ExhibitorsListResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Both lists start empty, so the getters return empty lists rather than null when nothing
         * fills them.
         */
        private List<Exhibitor> mExhibitorsList = new ArrayList<>();
        private List<DeletedExhibitor> mDeletedExhibitorsList = new ArrayList<>();

        public List<Exhibitor> getExhibitors() {
            return mExhibitorsList;
        }

        public List<DeletedExhibitor> getDeletedExhibitors() {
            return mDeletedExhibitorsList;
        }
    }

    public static class Exhibitor {

        public String id;
        public String name;
        public String image;
        public String bio;
        /**
         * Unannotated public fields, so each matches a key of the same name, like boothnumber
         * here.
         */
        public String boothnumber;
    }

    public static class DeletedExhibitor {

        public String id;
        public String pageID;
        public Date deleted;
    }
}
