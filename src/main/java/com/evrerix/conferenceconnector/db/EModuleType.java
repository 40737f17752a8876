/*
 * Lists eleven module kinds as plain constants carrying no extra data.
 */
package com.evrerix.conferenceconnector.db;

public enum EModuleType {
	AGENDA,
	ABOUT,
	DISCUSSION,
	EXHIBITORS,
	LOCAL_AREA,
	NEWS,
	RESOURCES,
	SCHEDULE,
	SPEAKERS,
	UPDATES,
	URL_BUTTON
}
