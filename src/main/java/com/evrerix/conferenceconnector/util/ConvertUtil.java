/*
 * Converts server response objects into the app's database items. A conference status becomes a
 * ConferenceInfo, and a discussion entry becomes an UpdateItem or a DiscussionItem. Conference
 * dates are parsed with DateUtils' shared formatters. Discussion dates use the caller's date and
 * time formats plus an offset in seconds, which getDateTime applies when shifting to device-local
 * time.
 */
package com.evrerix.conferenceconnector.util;

import android.text.TextUtils;
import android.util.Log;

import com.evrerix.conferenceconnector.api.response.vo.ConferenceStatusVO;
import com.evrerix.conferenceconnector.api.response.vo.DiscussionVO;
import com.evrerix.conferenceconnector.db.ConferenceInfo;
import com.evrerix.conferenceconnector.db.item.DiscussionItem;
import com.evrerix.conferenceconnector.db.item.UpdateItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ConvertUtil {

	private static final String TAG = ConvertUtil.class.getSimpleName();

	public static ConferenceInfo getConferenceInfo(ConferenceStatusVO aConferenceStatusVO, String aConfCode) {
		ConferenceInfo mConferenceInfo = new ConferenceInfo();
		mConferenceInfo.setCode(aConfCode);
		// address2 is added after a space only when non-empty, so "Hall A" with "Floor 2" gives
		// "Hall A Floor 2".
		StringBuilder sb = new StringBuilder(aConferenceStatusVO.address1);
		if (!TextUtils.isEmpty(aConferenceStatusVO.address2)) {
			sb.append(" ").append(aConferenceStatusVO.address2);
		}
		mConferenceInfo.setAddress(sb.toString());
		mConferenceInfo.setCity(aConferenceStatusVO.city);
		mConferenceInfo.setClientName(aConferenceStatusVO.clientName);
		mConferenceInfo.setCountry(aConferenceStatusVO.country);
		mConferenceInfo.setTimezone(aConferenceStatusVO.timeZone);
		mConferenceInfo.setTzOffset(aConferenceStatusVO.tzOffset);
		// A bad end date is only logged; the end date stays unset and the remaining fields are
		// still copied.
		try {
			mConferenceInfo.setEndDate(DateUtils.getDateFromServer(aConferenceStatusVO.endDate));
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
		}
		mConferenceInfo.setInnerLogo(aConferenceStatusVO.innerLogo);
		mConferenceInfo.setJoiningAsGuestAllowed(aConferenceStatusVO.joiningAsGuestAllowed);
		mConferenceInfo.setMainColor(aConferenceStatusVO.mainColor);
		mConferenceInfo.setMainLogo(aConferenceStatusVO.mainLogo);
		mConferenceInfo.setName(aConferenceStatusVO.name);
		mConferenceInfo.setRegistrationAllowed(aConferenceStatusVO.registrationAllowed);
		try {
			String timezone = aConferenceStatusVO.timeZone;
			// Offset part between "(XXX" and ")" of the timezone label
			timezone = timezone.substring(timezone.indexOf("(") + 4, timezone.indexOf(")"));

			mConferenceInfo.setStartDate(DateUtils.getDateTimeFromServer(aConferenceStatusVO.startDate + " " + timezone));
		} catch (ParseException e) {
			Log.e(TAG, "ParseException", e);
		}
		mConferenceInfo.setState(aConferenceStatusVO.state);
		mConferenceInfo.setStateId(aConferenceStatusVO.stateId);
		mConferenceInfo.setVenue(aConferenceStatusVO.venue);
		mConferenceInfo.setZip(aConferenceStatusVO.zip);
		mConferenceInfo.setShowNextEventUIOnDashboard(aConferenceStatusVO.showNextEventUIOnDashboard);
		mConferenceInfo.setShowStartEndDatesOnDashboard(aConferenceStatusVO.showStartEndDatesOnDashboard);
		mConferenceInfo.setShowCountdownOnDashboard(aConferenceStatusVO.showCountdownOnDashboard);
		return mConferenceInfo;
	}

	public static UpdateItem getUpdateItem(long aModuleId, DiscussionVO aValue, DateFormat aDateFormat, DateFormat aTimeFormat, int timeOffset)
			throws ParseException {
		UpdateItem item = new UpdateItem();
		item.setModuleId(aModuleId);
		item.setUnread(aValue.unread);
		// The id must be a decimal long; a NumberFormatException is not caught here and reaches
		// the caller.
		item.setUpdateId(Long.parseLong(aValue.id));
		item.setText(aValue.text);
		item.setDate(getDateTime(aDateFormat, aTimeFormat, aValue.date, aValue.time, timeOffset));

		return item;
	}

	public static DiscussionItem getDiscussionItem(long aModuleId, DiscussionVO aValue, DateFormat aDateFormat, DateFormat aTimeFormat,
			int timeOffset) throws ParseException {
		DiscussionItem discussionItem = new DiscussionItem();
		discussionItem.setModuleId(aModuleId);
		// DiscussionItem stores the inverse flag, read, whereas UpdateItem stores unread as given.
		discussionItem.setRead(!aValue.unread);
		discussionItem.setPostId(Long.parseLong(aValue.id));
		discussionItem.setAuthor(aValue.author);
		discussionItem.setText(aValue.text);
		discussionItem.setUpdated(getDateTime(aDateFormat, aTimeFormat, aValue.date, aValue.time, timeOffset));
		return discussionItem;
	}

	private static Date getDateTime(DateFormat aDateFormat, DateFormat aTimeFormat, String aDate, String aTime, int timeOffSet)
			throws ParseException {
		// Both strings are parsed with the caller's formats, so those formats' time zones decide
		// which instant each string means.
		Date date = aDateFormat.parse(aDate);
		Date time = aTimeFormat.parse(aTime);

		TimeZone tz = TimeZone.getDefault();
		GregorianCalendar cal = DateUtils.combine(date, time);
		// Adds the device zone's offset and subtracts the server offset given in seconds. With the
		// device at UTC+2 and timeOffset 3600, the result moves forward 7200000 - 3600000 =
		// 3600000 ms.
		cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()) - (timeOffSet * 1000));
		return cal.getTime();
	}
}
