/*
 * Holds the text settings of the SCHEDULE module: titles for the speakers, feedback and colour
 * filter views, plus the feedback body text and the address feedback goes to. Each value is a
 * string stored and returned as given, with no checks or defaults, so every getter returns null
 * until its setter runs. There is no equals or hashCode override here, so comparison falls to
 * ModuleItem.
 */
package com.evrerix.conferenceconnector.db.item;

import com.evrerix.conferenceconnector.db.EModuleType;
import com.evrerix.conferenceconnector.db.ModuleItem;

/**
 * Schedule module item
 */
@SuppressWarnings("unused")
public class ScheduleConfigItem extends ModuleItem {

    private String mSpeakersTitle;
    private String mFeedbackTitle;
    private String mFeedbackText;
    /**
     * Address that feedback is sent to; kept as a plain string with no format check.
     */
    private String mFeedbackEmail;
    private String mColorFilterTitle;

    public ScheduleConfigItem() {
        super( EModuleType.SCHEDULE );

    }

    /**
     * @return Speakers title
     */
    public String getSpeakersTitle() {
        return mSpeakersTitle;
    }

    public void setSpeakersTitle( String aSpeakersTitle ) {
        mSpeakersTitle = aSpeakersTitle;
    }

    /**
     * @return Title of Feedback window
     */
    public String getFeedbackTitle() {
        return mFeedbackTitle;
    }

    public void setFeedbackTitle( String aFeedbackTitle ) {
        this.mFeedbackTitle = aFeedbackTitle;
    }

    /**
     * @return The body text of Feedback window
     */
    public String getFeedbackText() {
        return mFeedbackText;
    }

    public void setFeedbackText( String aFeedbackText ) {
        this.mFeedbackText = aFeedbackText;
    }

    /**
     * @return E-mail address to sent Feedback
     */
    public String getFeedbackEmail() {
        return mFeedbackEmail;
    }

    public void setFeedbackEmail( String aFeedbackEmail ) {
        this.mFeedbackEmail = aFeedbackEmail;
    }

    /**
     * @return Color Filter title
     */
    public String getColorFilterTitle() {
        return mColorFilterTitle;
    }

    public void setColorFilterTitle( String aColorFilterTitle ) {
        this.mColorFilterTitle = aColorFilterTitle;
    }

    @Override
    public String toString() {
        // Lists the feedback values first and the speakers title under the key 'speakers', in a
        // different order from the field declarations.
        final StringBuilder sb = new StringBuilder( "ScheduleConfigItem{" );
        sb.append( "feedbackTitle='" ).append( mFeedbackTitle ).append( '\'' );
        sb.append( ", feedbackText='" ).append( mFeedbackText ).append( '\'' );
        sb.append( ", feedbackEmail='" ).append( mFeedbackEmail ).append( '\'' );
        sb.append( ", speakers='" ).append( mSpeakersTitle ).append( '\'' );
        sb.append( ", colorFilterTitle='" ).append( mColorFilterTitle ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }

}
