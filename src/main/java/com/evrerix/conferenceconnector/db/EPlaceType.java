/*
 * Maps each of four place categories to the type string that getQuery returns, fixed at
 * construction.
 */
package com.evrerix.conferenceconnector.db;

public enum EPlaceType {
	 RESTAURANT	("restaurant"),
	 CAR_RENTAL	("car_rental"),
	 HOTEL	    ("lodging"),
	 SHOPPING	("store");
	 
	 private final String mQuery;
	 
	 private EPlaceType(final String aQuery)
	 {
		 mQuery = aQuery;
	 }
	 
	 public String getQuery()
	 {
		 return mQuery;
	 }
}
