/*
 * Helpers for news lists, both ignoring letter case: getAllSources collects the distinct source
 * names in sorted order, and filterBySource keeps only the items from one source.
 */
package com.evrerix.conferenceconnector.util;

import com.evrerix.conferenceconnector.db.item.NewsItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class NewsUtil {

    public static List<String> getAllSources(List<NewsItem> aNewsItemList) {
        // With this comparator "BBC" and "bbc" count as one entry, and the first spelling added is
        // the one kept. Sorting also ignores case.
        TreeSet<String> sources = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.toLowerCase().compareTo(rhs.toLowerCase());
            }
        });
        for(NewsItem item: aNewsItemList) {
            sources.add(item.getSource());
        }

        return new ArrayList<>(sources);
    }

    public static List<NewsItem> filterBySource(List<NewsItem> aNewsItems, String aSource) {
        List<NewsItem> result = new ArrayList<>();

        for(NewsItem newsItem: aNewsItems) {
            // Matching ignores case, the same way getAllSources merges sources.
            if(newsItem.getSource().equalsIgnoreCase(aSource)) {
                result.add(newsItem);
            }
        }

        return result;
    }
}
