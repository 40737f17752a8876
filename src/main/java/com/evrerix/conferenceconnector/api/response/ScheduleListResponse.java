/*
 * Schedule response whose result bundles field definitions, feedback fields, color filters with
 * their title, ordinary filters, events and deleted events. Each list starts empty and has only a
 * getter returning that same list object, so a caller that edits it changes the shared result.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.ColorFilterVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.DeletedEventVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.EventVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.FieldVO;
import com.evrerix.conferenceconnector.api.response.vo.schedule.FilterVO;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListResponse extends BaseResponse<ScheduleListResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Plain public string; null when the payload gives no value for it.
         */
        public String colorFilterTitle;

        private List<FieldVO> mFeedbackFields = new ArrayList<>();
        private List<FieldVO> mFields = new ArrayList<>();
        private List<ColorFilterVO> mColorFilters = new ArrayList<>();
        private List<FilterVO> mFilters = new ArrayList<>();
        /**
         * Events and deleted events arrive as separate lists, so current and removed entries are
         * told apart by which list holds them.
         */
        private List<EventVO> mEvents = new ArrayList<>();
        private List<DeletedEventVO> mDeletedEvents = new ArrayList<>();

        public List<FieldVO> getFeedbackFields() {
            return mFeedbackFields;
        }

        public List<FieldVO> getFields() {
            return mFields;
        }

        public List<ColorFilterVO> getColorFilters() {
            return mColorFilters;
        }

        public List<FilterVO> getFilters() {
            return mFilters;
        }

        public List<EventVO> getEvents() {
            return mEvents;
        }

        public List<DeletedEventVO> getDeletedEvents() {
            return mDeletedEvents;
        }
    }
}
