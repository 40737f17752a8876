/*
 * Holds four section heading strings for a speaker module: the bio, schedule, location and
 * category titles. Each is set and read on its own and stays null until set. equals and hashCode
 * are not overridden, so two instances with the same titles are still different objects. toString
 * lists all four titles for logging.
 */
package com.evrerix.conferenceconnector.db.item;

public class SpeakerModuleMeta {

    private String bioTitle;
    private String scheduleTitle;
    private String locationTitle;
    private String categoryTitle;

    public String getBioTitle() {
        return bioTitle;
    }

    public void setBioTitle(String aBioTitle) {
        bioTitle = aBioTitle;
    }

    public String getScheduleTitle() {
        return scheduleTitle;
    }

    public void setScheduleTitle(String aScheduleTitle) {
        scheduleTitle = aScheduleTitle;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String aLocationTitle) {
        locationTitle = aLocationTitle;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String aCategoryTitle) {
        categoryTitle = aCategoryTitle;
    }

    @Override
    public String toString() {
        // Builds the text in a single StringBuilder and quotes each title; a null title shows as
        // null inside the quotes.
        final StringBuilder sb = new StringBuilder("SpeakerModuleMeta{");
        sb.append("bioTitle='").append(bioTitle).append('\'');
        sb.append(", scheduleTitle='").append(scheduleTitle).append('\'');
        sb.append(", locationTitle='").append(locationTitle).append('\'');
        sb.append(", categoryTitle='").append(categoryTitle).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
