/*
 * Static helpers for the UI layer: case conversion, checks for email, URL and phone strings, a
 * connectivity test, tinting of text and drawables, colour darkening, and the conference
 * date-and-place line. parseText turns plain text into HTML, wrapping each URL or hashtag in an
 * anchor tag. The only shared state is the hashtag address template.
 */
package com.evrerix.conferenceconnector.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.TextView;

import com.evrerix.conferenceconnector.db.ConferenceInfo;

import java.net.MalformedURLException;
import java.net.URL;

public class CommonUtil {

	/**
	 * Template with one %s that parseText fills with a hashtag minus its leading '#'.
	 */
	private static String TWITTER_HASHTAG = "https://m.twitter.com/search?q=%s&src=hash";
	
	/**
	 * Lowercases everything, then upper-cases the first character of each piece split on single
	 * spaces, and joins the pieces with single spaces again. A null input throws.
	 */
	public static String toTitleCase(String s) {
		String result = "";
        // Splitting on single spaces keeps empty pieces, so "hELLO  world" becomes ["hello", "",
        // "world"] and is rebuilt as "Hello  World" with the double space intact.
        String[] words = s.toLowerCase().split(" ");

        for (int i = 0; i < words.length; i++) {
        	result += (i > 0 ? " " : "") + capitalize(words[i]);
        }
        return result;
	}

	private static String capitalize(final String line) {
		return TextUtils.isEmpty(line) ? "" :  Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
	
	public static boolean isOnline(Context ctx) {
	    ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // True only when an active network exists and reports itself both available and connected;
	    // with no active network the result is false.
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
			   && cm.getActiveNetworkInfo().isConnected();
	}
	
	public static boolean validateEmail(String emailString) {
		return emailString.matches("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
	}
	public static boolean validUrl(String urlString) {
		return (urlString == null ? false : urlString.matches("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]"));
	}
	
	public static final boolean isPhoneNumber(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
	}

	public static void setTextViewColor(String aColor, TextView... aTextViews) {
		// An empty colour string, or one that parseColor rejects, leaves the views untouched
		// because the IllegalArgumentException is swallowed.
		if (!TextUtils.isEmpty(aColor)) {
			int color;
			try {
				color = Color.parseColor(aColor);
				if (aTextViews == null) {
					return;
				}
			} catch (IllegalArgumentException e) {
				return;
			}
			for (int i = 0; i < aTextViews.length; i++) {
				aTextViews[i].setTextColor(color);
			}
		}
	}
	
	public static void setTextViewColor(int aColor, TextView... aTextViews) {
		if (aTextViews == null) {
			return;
		}
		for (int i = 0; i < aTextViews.length; i++) {
			aTextViews[i].setTextColor(aColor);
		}
	}
	
	public static String getConferenceAddress(ConferenceInfo aConferenceInfo) {
		StringBuilder addressBuilder = new StringBuilder();
		// Starts with the date range from DateUtils.formatDate, then adds ", " plus the city, and
		// ", " plus the state id, each only when the city or the state is non-empty.
		addressBuilder.append(DateUtils.formatDate(aConferenceInfo.getStartDate(), aConferenceInfo.getEndDate()));
		if (!TextUtils.isEmpty(aConferenceInfo.getCity())) {
			addressBuilder.append(", ").append(aConferenceInfo.getCity());
		}
		if (!TextUtils.isEmpty(aConferenceInfo.getState())) {
			addressBuilder.append(", ").append(aConferenceInfo.getStateId());
		}
		return addressBuilder.toString();
	}
	
	public static Drawable updateDrawableColor(Context aContext, int aIconResource, int aColor) {
		Drawable drawable = aContext.getResources().getDrawable(aIconResource);
		drawable.setColorFilter(aColor, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
	
	public static Drawable createDrawableFilterColor(Drawable aDrawable, int aColor) {
		// newDrawable gives a separate instance and mutate gives it its own state, so the colour
		// filter does not reach other drawables built from the same resource.
		final Drawable newDrawable = aDrawable.getConstantState().newDrawable().mutate();
		newDrawable.setColorFilter(aColor, PorterDuff.Mode.SRC_IN);
		return newDrawable;
	}
	
	public static Spannable wrapTextWithColorSpan(CharSequence aText, int aColor) {
		// Null or empty text becomes an empty spannable whose span covers zero characters.
		if (TextUtils.isEmpty(aText)) {
			aText = "";
		}
		
		SpannableStringBuilder temp = new SpannableStringBuilder(aText);
        temp.setSpan(new ForegroundColorSpan(aColor), 0, temp.length(), 0);
        return temp;
	}
	
	public static int makeColorDarker(int aColor) {
		float[] hsv = new float[3];
		Color.colorToHSV(aColor, hsv);
		// Scales the HSV value by 0.8, so pure red becomes 0xFFCC0000. The one-array HSVToColor
		// always returns an opaque colour, so any input alpha is lost.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(hsv);
	}
	
	public static String parseText(String aText) {
		if (TextUtils.isEmpty(aText)) {
			return "";
		}
		// Each single whitespace character is a separator, so tabs and newlines come out as
		// spaces, and runs of whitespace leave empty tokens.
		String[] tokens = aText.split("\\s");
		StringBuilder returnVal = new StringBuilder();
		URL url;
		for(String str: tokens) {
			try {
				// The URL constructor throws for a token with no protocol it knows, and that token
				// then goes to the hashtag check.
				url = new URL(str);
				returnVal.append(getHrefString(url.toString()));
				
			} catch (MalformedURLException e) {
				// Matches '#' followed only by word characters or only by non-word characters.
				// "#devcon" becomes an anchor to the hashtag search, while "#a-b" mixes both kinds
				// and stays plain text.
				if (str.matches("#(\\w+|\\W+)")) {
					final String hashtagLink = String.format(TWITTER_HASHTAG, str.substring(1));
					returnVal.append(getHrefString(hashtagLink, str));
				} else {
					returnVal.append(str);
				}
			}
			returnVal.append(" ");
		}
		return returnVal.toString();
	}

	private static String getHrefString(String aUrl) {
		return getHrefString(aUrl, aUrl);
	}

	private static String getHrefString(String aUrl, String aText) {
		// The anchor carries its own trailing space, so a linked token ends with two spaces once
		// parseText appends another.
		return "<a href=\"" + aUrl + "\">" + aText + "</a> ";
	}
}
