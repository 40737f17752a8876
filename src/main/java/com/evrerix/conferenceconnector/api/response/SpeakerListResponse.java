/*
 * Response whose result lists current speakers as SpeakerVO entries and deleted speakers
 * separately, each deleted entry holding an id, pageID and deletion Date.
 */
package com.evrerix.conferenceconnector.api.response;

import com.evrerix.conferenceconnector.api.response.vo.SpeakerVO;
import com.evrerix.conferenceconnector.api.response.vo.TimeInfoVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpeakerListResponse extends BaseResponse<SpeakerListResponse.Result> {

    public static class Result extends TimeInfoVO {

        /**
         * Both lists start empty, so the getters return empty lists rather than null when nothing
         * fills them.
         */
        private List<SpeakerVO> mSpeakers = new ArrayList<>();
        private List<DeletedSpeaker> mDeletedSpeakers = new ArrayList<>();

        public List<SpeakerVO> getSpeakers() {
            return mSpeakers;
        }

        public List<DeletedSpeaker> getDeletedSpeakers() {
            return mDeletedSpeakers;
        }
    }

    public static class DeletedSpeaker {

        public String id;
        public String pageID;
        public Date deleted;
    }
}
