/*
 * Marks an event on a page as deleted, with the deletion date.
 */
package com.evrerix.conferenceconnector.api.response.vo.schedule;

import java.util.Date;

public class DeletedEventVO {

    public String pageId;
    public String eventId;
    public Date deleted;
}
