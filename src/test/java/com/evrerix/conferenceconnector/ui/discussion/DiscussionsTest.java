/*
 * Checks the discussion module from its list screen. Rows show author, time and text, newest
 * first, and a row opens a detail screen that pages to the previous post. A new post reaches the
 * server only when its text is not empty, and a post pushed while the list is paused shows up once
 * it resumes. Results from the post screen are delivered by hand, and the server's posts are read
 * from AppHost's JSON state.
 */
package com.evrerix.conferenceconnector.ui.discussion;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * J18: the discussion list, a post's detail, a new post and a pushed post.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j18DiscussionsListDetailAndNewPost() throws Exception {
        Activity list = AppHost.openModule(AppHost.home("DEMO2030", "ada.sample@example.com", "stand-in-pass-1"), "Discussion");
        ListView rows = list.findViewById(R.id.lvDiscussion);
        // Each row gives three texts, author, time and text, and the newer post comes first.
        assertEquals(Arrays.asList("Bert Tester", "02 Jun 2030 02:40pm", "Looking forward to the testing workshop!",
                "Ada Sample", "01 Jun 2030 10:05am", "Is anyone sharing a taxi from the airport on the 9th?"),
                AppHost.texts(rows));

        // Position 1 is the older post; previous moves the detail to the newer one.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity detail = AppHost.next(list);
        assertEquals("Discussion", detail.getTitle().toString());
        assertEquals(Arrays.asList("Ada Sample", "01 Jun 2030 10:05am", "Is anyone sharing a taxi from the airport on the 9th?"),
                AppHost.texts(detail.findViewById(R.id.scrollView)));
        AppHost.tap(detail.findViewById(R.id.btnPrevious));
        assertEquals("Bert Tester", AppHost.texts(detail.findViewById(R.id.scrollView)).get(0));

        shadowOf(list).clickMenuItem(R.id.action_new);
        Activity post = AppHost.next(list);
        assertEquals("New post", post.getTitle().toString());
        // empty text is ignored
        shadowOf(post).clickMenuItem(R.id.action_accept);
        AppHost.idle();
        assertFalse(post.isFinishing());
        // The server's posts array is still empty, so nothing was sent.
        assertEquals(0, new JSONObject(AppHost.serverState()).getJSONArray("posts").length());

        ((EditText) post.findViewById(R.id.etPost)).setText("Who is going to the meetup?");
        shadowOf(post).clickMenuItem(R.id.action_accept);
        // Sending runs in the background; the post screen finishes only after the server has the
        // post.
        AppHost.waitUntil(post::isFinishing);
        JSONArray posts = new JSONObject(AppHost.serverState()).getJSONArray("posts");
        assertEquals(1, posts.length());
        assertEquals("Who is going to the meetup?", posts.getJSONObject(0).getString("text"));
        // Robolectric does not deliver the result itself, so it is handed to the list, which then
        // reloads.
        shadowOf(list).receiveResult(new Intent(list, NewPostActivity.class), shadowOf(post).getResultCode(),
                shadowOf(post).getResultIntent());
        AppHost.idle();
        // the stand-in dates the post now, before the sample's 2030 posts
        List<String> shown = AppHost.texts(rows);
        // Indexes 6 and 8 are the author and text of the third row, so the new post is listed
        // after the two sample posts.
        assertEquals(Arrays.asList("Ada Sample", "Who is going to the meetup?"),
                Arrays.asList(shown.get(6), shown.get(8)));

        // while a post's detail is shown, another attendee's post arrives by push; back on the list, it shows
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        detail = AppHost.next(list);
        // The pause before the push and the resume after it make the list reload when it is shown
        // again; the test waits until it holds four rows.
        getInstrumentation().callActivityOnPause(list);
        // The other attendee's post is first stored on the server, then announced by a push
        // carrying the page id, the post id and the message.
        String postId = AppHost.addPost("bert.tester@example.org", "stand-in-pass-2", "103", "Who joins the morning run?");
        AppHost.push("pageID", "103", "postID", postId, "message", "Who joins the morning run?");
        detail.finish();
        getInstrumentation().callActivityOnResume(list);
        AppHost.waitUntil(() -> rows.getCount() == 4);
        assertTrue(AppHost.texts(rows).contains("Who joins the morning run?"));
    }
}
