package com.evrerix.conferenceconnector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evrerix.conferenceconnector.AppHost;
import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J5: sign in with e-mail and password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppHost.start(AppHost.SAMPLE_DATA);
    }

    @Test
    public void j5SignInShowsDisclaimersThenSyncsToHome() {
        Activity loading = AppHost.signIn("DEMO2030", "ada.sample@example.com", "stand-in-pass-1");
        assertEquals(HomeActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppConfig.isGuest(loading));
        assertEquals(1001, AppConfig.getUserId(loading));
        assertEquals(11, CCApplication.instance().dao().modules().getModules("DEMO2030", true).size());
    }
}
