/*
 * Describes a full conference payload: the result groups module entries into separate lists
 * (about, news, updates, local area, discussion, URL buttons, resources) plus typed lists of
 * speakers, agenda items, exhibitors and schedules, and an update Date. ConferenceItem holds the
 * fields common to module entries, and Speaker, Agenda and Exhibitor extend it with their own
 * keys.
 */
package com.evrerix.conferenceconnector.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.evrerix.conferenceconnector.api.response.vo.ScheduleVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConferenceResponse extends BaseResponse<ConferenceResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Each list starts as an empty ArrayList, so its getter returns an empty list rather than
         * null when nothing fills it; the getters hand out this same list object, so a change made
         * by one caller is seen by every other holder of this result.
         */
        private List<ConferenceItem> mAbout = new ArrayList<>();
        private List<ConferenceItem> mNews = new ArrayList<>();
        private List<ConferenceItem> mUpdates = new ArrayList<>();
        private List<ConferenceItem> mLocalAreaList = new ArrayList<>();
        private List<Speaker> mSpeakerList = new ArrayList<>();
        private List<Agenda> mAgendaList = new ArrayList<>();
        private List<Exhibitor> mExhibitors = new ArrayList<>();
        private List<ScheduleVO> mScheduleList = new ArrayList<>();
        private List<ConferenceItem> mDiscussionList = new ArrayList<>();
        private List<ConferenceItem> mUrlButtonsList = new ArrayList<>();
        private List<ConferenceItem> mResourcesList = new ArrayList<>();

        /**
         * Public and unannotated, so a JSON key named conferenceUpdated fills it by field name.
         */
        public Date conferenceUpdated;

        public List<ConferenceItem> getAboutList() {
            return mAbout;
        }

        public List<ConferenceItem> getNewsList() {
            return mNews;
        }

        public List<ConferenceItem> getUpdatesList() {
            return mUpdates;
        }

        public List<ConferenceItem> getLocalAreaList() {
            return mLocalAreaList;
        }

        public List<Speaker> getSpeakerList() {
            return mSpeakerList;
        }

        public List<Agenda> getAgendaList() {
            return mAgendaList;
        }

        public List<Exhibitor> getExhibitors() {
            return mExhibitors;
        }

        public List<ScheduleVO> getScheduleList() {
            return mScheduleList;
        }

        public List<ConferenceItem> getDiscussionList() {
            return mDiscussionList;
        }

        public List<ConferenceItem> getUrlButtonsList() {
            return mUrlButtonsList;
        }

        public List<ConferenceItem> getResourcesList() {
            return mResourcesList;
        }
    }

    /**
     * Base module entry; unknown keys are ignored, and JSON names differ from the Java names in
     * places, such as "modulename" to moduleName and "moduleID" to moduleId.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConferenceItem {

        /**
         * Absent boolean and numeric keys leave their defaults: false for the flags, 0 for
         * sortOrder and moduleId.
         */
        @JsonProperty("isActive")
        public boolean active;

        @JsonProperty("update")
        public boolean update;

        @JsonProperty("modulename")
        public String moduleName;

        @JsonProperty("sortOrder")
        public int sortOrder;

        @JsonProperty("moduleID")
        public long moduleId;

        @JsonProperty("pageID")
        public String pageId;

        @JsonProperty("image")
        public String image;
    }

    public static class Speaker extends ConferenceItem {

        @JsonProperty("schedule")
        public String schedule;

        @JsonProperty("bio")
        public String bio;

        @JsonProperty("locations")
        public String locations;

        @JsonProperty("category")
        public String category;
    }

    public static class Agenda extends ConferenceItem {

        @JsonProperty("speakers")
        public String speakers;
    }

    public static class Exhibitor extends ConferenceItem {

        @JsonProperty("bio")
        public String bio;

        /**
         * Reads the lowercase "boothnumber" key into a camel-case field.
         */
        @JsonProperty("boothnumber")
        public String boothNumber;

        @JsonProperty("map")
        public String map;
    }
}
