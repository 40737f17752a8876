/*
 * Drives the app inside Robolectric the way a device and its host would. start launches
 * StandInServer through reflection, binds CCApiService and waits for the URL config. launch, next
 * and awaitNext bring activities up and record them. idle repeatedly drains the main looper,
 * destroys finishing screens and runs started services one at a time. enterCode, signIn, sync and
 * home chain these into user flows, while tap, tile, find and texts click and inspect views. start
 * clears the screen list, so it comes before any launch.
 */
package com.evrerix.conferenceconnector;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerix.conferenceconnector.api.request.conference.AddPostRequest;
import com.evrerix.conferenceconnector.api.request.door.SigninRequest;
import com.evrerix.conferenceconnector.api.service.CCApiService;
import com.evrerix.conferenceconnector.ui.DisclaimerActivity;
import com.evrerix.conferenceconnector.ui.HomeActivity;
import com.evrerix.conferenceconnector.ui.LoadingActivity;
import com.evrerix.conferenceconnector.ui.widget.ModuleView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The host's part, shared by every test and the start: runs the stand-in server, binds RoboSpice's
 * service, runs the services the app starts and lets the main looper deliver results, broadcasts
 * and started activities, as Android would.
 */
public final class AppHost {
    /**
     * Path relative to the working directory; startChanged reads it as the base data.
     */
    public static final String SAMPLE_DATA = "stubs/data/conference.json";

    /**
     * The app's GCM sender id, which the messages GCM delivers name as "from".
     */
    public static final String GCM_SENDER = "104729000130";

    /**
     * The screens started through launch that are not destroyed yet.
     */
    private static final List<ActivityController<?>> sScreens = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Starts (or reloads) the stand-in server with aDataFile, binds the API service and waits until
     * the app has fetched its URL config. Returns the server's API base URI.
     */
    public static String start(String aDataFile) {
        // sScreens is shared by launch, recreate and idle. Clearing it means idle only ever tears
        // down screens launched after this start.
        sScreens.clear();
        String uri = startServer(aDataFile);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric does not perform real binding, so the API service's binder is registered up
        // front; a bindService call for CCApiService then receives it.
        app.setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CCApiService.class),
                Robolectric.setupService(CCApiService.class).onBind(new Intent(RuntimeEnvironment.getApplication(), CCApiService.class)));
        // urlConfig() starts the app's own config fetch again while none is stored
        waitUntil(() -> !CCApplication.instance().urlConfig().getUri().isEmpty());
        return uri;
    }

    /**
     * Starts (or reloads) the stand-in server, as start does, with the sample data as aChange leaves
     * it, written to target/aName/conference.json; files the data names are served from target/aName.
     */
    public static void startChanged(String aName, Consumer<ObjectNode> aChange) {
        try {
            ObjectMapper json = new ObjectMapper();
            // The sample file is read fresh on every call, so changes made by one caller never
            // carry over into another.
            ObjectNode data = (ObjectNode) json.readTree(new File(SAMPLE_DATA));
            aChange.accept(data);
            File file = new File("target/" + aName + "/conference.json");
            file.getParentFile().mkdirs();
            json.writeValue(file, data);
            start(file.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The module aModuleId of the first conference in aData.
     */
    public static ObjectNode module(ObjectNode aData, long aModuleId) {
        // Only the first conference is searched. asLong also parses numeric text, so an id stored
        // as a string matches too.
        for (JsonNode module : aData.path("conferences").get(0).path("modules")) {
            if (module.path("moduleID").asLong() == aModuleId) {
                return (ObjectNode) module;
            }
        }
        throw new IllegalArgumentException("no module " + aModuleId);
    }

    /**
     * Calls the stand-in server's static method aName with text arguments. The server runs in the
     * JVM's own class loader, so every Robolectric sandbox shares it.
     */
    public static Object server(String aName, String... aArgs) {
        try {
            Class<?>[] types = new Class<?>[aArgs.length];
            Arrays.fill(types, String.class);
            // Every parameter type is String, so getMethod only finds server methods taking
            // exactly that many string parameters.
            Class<?> server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
            return server.getMethod(aName, types).invoke(null, (Object[]) aArgs);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts (or reloads) the stand-in server with aDataFile; returns its API base URI.
     */
    static String startServer(String aDataFile) {
        return (String) server("start", aDataFile);
    }

    /**
     * The stand-in server's mutable state as JSON text.
     */
    public static String serverState() {
        return (String) server("stateJson");
    }

    /**
     * Runs pending main-looper work and every service the app started, until both are quiet.
     */
    public static void idle() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most 100 rounds, each running one started service, so a chain of services starting
        // one another stops after 100.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A finished screen is destroyed, as Android does.
            for (Iterator<ActivityController<?>> screens = sScreens.iterator(); screens.hasNext(); ) {
                ActivityController<?> screen = screens.next();
                // The screen is dropped from sScreens and then taken through pause, stop and
                // destroy, in lifecycle order.
                if (screen.get().isFinishing()) {
                    screens.remove();
                    screen.pause().stop().destroy();
                }
            }
            // A started screen comes up before a started service has done its work, as on a device.
            if (app.peekNextStartedActivity() != null) {
                // peek leaves the intent queued for next or awaitNext. Services still waiting are
                // run by a later idle.
                return;
            }
            // getNextStartedService removes the intent from the queue, so each started service
            // runs once.
            Intent started = app.getNextStartedService();
            if (started == null) {
                return;
            }
            runService(started);
        }
    }

    /**
     * Runs a started service the way Android does: IntentServices handle the intent, others get
     * onStartCommand. A service the manifest does not declare is not started.
     */
    public static void runService(Intent aIntent) {
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(aIntent, 0) == null) {
            return;
        }
        try {
            Class<?> cls = Class.forName(aIntent.getComponent().getClassName());
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), aIntent).create().get();
            if (service instanceof IntentService) {
                // onHandleIntent is protected and normally runs on the IntentService's worker
                // thread. Calling it by reflection runs it synchronously here, and onDestroy
                // follows as it would once the queue empties.
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, aIntent);
                service.onDestroy();
            } else {
                // Flags 0 and start id 1, as for a first start; the service is not destroyed here.
                service.onStartCommand(aIntent, 0, 1);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Idles until aCondition holds; fails after 30 s.
     */
    public static void waitUntil(BooleanSupplier aCondition) {
        long end = System.currentTimeMillis() + 30000;
        while (!aCondition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The short sleep gives work running on other threads time to finish between idle
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs whatever work the condition's change left queued.
        idle();
    }

    /**
     * Starts aClass with aIntent through its whole start-up, and idles.
     */
    public static <T extends Activity> T launch(Class<T> aClass, Intent aIntent) {
        // setup takes the activity through create, start, post-create, resume and visible in one
        // call.
        ActivityController<T> controller = Robolectric.buildActivity(aClass, aIntent).setup();
        sScreens.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Recreates aActivity, started through launch, as Android does when the device turns; returns
     * the new screen.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T aActivity) {
        // Screens are matched by identity. After recreate, the same controller holds the new
        // instance, so sScreens keeps tracking it.
        for (ActivityController<?> screen : sScreens) {
            if (screen.get() == aActivity) {
                screen.recreate();
                idle();
                return (T) screen.get();
            }
        }
        throw new IllegalArgumentException("not launched: " + aActivity);
    }

    /**
     * Starts the launcher activity of the manifest, as the home screen does.
     */
    public static Activity launchApp() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The texts of the shown views under aView, in layout order.
     */
    public static List<String> texts(View aView) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (aView.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. A parent's own text comes before its children's, giving
        // depth-first layout order.
        if (aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
            texts.add(((TextView) aView).getText().toString());
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) aView).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Starts the activity that aActivity started last, as Android would.
     */
    public static Activity next(Activity aActivity) {
        // getNextStartedActivity removes the intent, so each started screen is launched once.
        Intent intent = shadowOf(aActivity).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Enters aCode on the launcher screen of a fresh start and returns the screen that follows.
     */
    public static Activity enterCode(String aCode) {
        Activity launcher = launchApp();
        ((EditText) launcher.findViewById(R.id.etCode)).setText(aCode);
        tap(launcher.findViewById(R.id.btnOk));
        return awaitNext(launcher);
    }

    /**
     * Waits until aActivity starts another screen, and starts it.
     */
    public static Activity awaitNext(Activity aActivity) {
        // peek leaves the intent in place so next can take it.
        waitUntil(() -> shadowOf(aActivity).peekNextStartedActivity() != null);
        return next(aActivity);
    }

    /**
     * Signs in from a fresh start: code, Join screen, Log in, then accepts the disclaimers and
     * waits for the first sync to end. Returns the sync screen, which has started Home.
     */
    public static Activity signIn(String aCode, String aEmail, String aPassword) {
        Activity join = enterCode(aCode);
        // next is used here without waiting, so the Join screen's button must start the Log in
        // screen during the tap. Signing in needs server replies, hence awaitNext afterwards.
        tap(join.findViewById(R.id.btnLogin));
        Activity login = next(join);
        ((EditText) login.findViewById(R.id.edtEmail)).setText(aEmail);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(aPassword);
        tap(login.findViewById(R.id.btnLogin));
        return sync(awaitNext(login));
    }

    /**
     * Signs in (see signIn) and starts Home as the sync screen asks.
     */
    public static HomeActivity home(String aCode, String aEmail, String aPassword) {
        return (HomeActivity) next(signIn(aCode, aEmail, aPassword));
    }

    /**
     * From the disclaimers or the sync screen on: accepts each disclaimer (and the guest notice),
     * then waits until the sync screen starts the next screen, and returns the sync screen.
     */
    public static Activity sync(Activity aActivity) {
        Activity screen = aActivity;
        // Each DisclaimerActivity is clicked through until it starts another screen. A showing
        // dialog gets its positive button; otherwise the Accept action in the custom action bar is
        // tapped.
        while (screen instanceof DisclaimerActivity) {
            View accept = screen.getActionBar().getCustomView().findViewById(R.id.action_accept);
            while (shadowOf(screen).peekNextStartedActivity() == null) {
                // The latest dialog may already be dismissed, so isShowing decides whether it
                // still needs an answer.
                AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                if (notice != null && notice.isShowing()) {
                    notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    idle();
                } else {
                    tap(accept);
                }
            }
            screen = next(screen);
        }
        // After the disclaimers, the only expected screen is LoadingActivity; the message names
        // the screen found instead.
        assertTrue(screen.toString(), screen instanceof LoadingActivity);
        Activity loading = screen;
        // The sync runs through services and replies that idle drives. It counts as done when
        // Loading starts its next screen, which is left queued for the caller.
        waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return loading;
    }

    /**
     * A user's tap: some time passes since the last one, then the view is clicked.
     */
    public static void tap(View aView) {
        // Both the wall clock and the looper's clock move forward by a second, so code comparing
        // the times of successive taps sees them apart.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns false when no click listener ran, which fails the test.
        assertTrue("not clickable", aView.performClick());
        idle();
    }

    /** Taps the Home tile titled aTitle and starts the screen it opens. */
    public static Activity openModule(HomeActivity aHome, String aTitle) {
        tap(tile(aHome, aTitle));
        return next(aHome);
    }

    /**
     * The Home tile titled aTitle, on the shown page or else on the page it is on, which the pager
     * is then swiped to.
     */
    public static ModuleView tile(HomeActivity aHome, String aTitle) {
        ViewPager pager = (ViewPager) aHome.findViewById(R.id.vpHomeModules);
        assertTrue("no module pages", pager.getAdapter() != null);
        int shown = pager.getCurrentItem();
        // page starts at -1, so the first pass searches the page already shown without moving the
        // pager; that page is then skipped in the loop over all pages.
        for (int page = -1; page < pager.getAdapter().getCount(); page++) {
            if (page == shown) {
                continue;
            }
            if (page >= 0) {
                pager.setCurrentItem(page, false);
                // Advancing the looper by 100 ms lets the pager lay out the page it moved to.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            for (int i = 0; i < pager.getChildCount(); i++) {
                View pageView = pager.getChildAt(i);
                // The pager also keeps neighbouring pages as children. Only the child whose left
                // edge equals the pager's scroll position is the one on screen.
                ModuleView tile = pageView.getLeft() == pager.getScrollX() ? (ModuleView) find(pageView, view -> view instanceof ModuleView
                        && aTitle.contentEquals(((TextView) view.findViewById(R.id.tvTitle)).getText())) : null;
                if (tile != null) {
                    return tile;
                }
            }
        }
        fail("no Home tile " + aTitle);
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * The first shown view under aView (itself included) that aMatch accepts, or null.
     */
    public static View find(View aView, Predicate<View> aMatch) {
        if (aView.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (aMatch.test(aView)) {
            return aView;
        }
        // Children are searched depth first in child order, so the first of several matching views
        // wins.
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++) {
            View found = find(((ViewGroup) aView).getChildAt(i), aMatch);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The shown TextView under aView that reads aText, or null.
     */
    public static View findText(View aView, String aText) {
        // contentEquals compares characters, so styled text still matches its plain string.
        return find(aView, view -> view instanceof TextView && aText.contentEquals(((TextView) view).getText()));
    }

    /**
     * Delivers a GCM data message to the app's manifest receiver, and runs what it starts.
     */
    public static void push(String... aExtras) {
        Context app = RuntimeEnvironment.getApplication();
        // Action and category address the broadcast to this app's receiver; the from extra names
        // GCM_SENDER.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", GCM_SENDER);
        // aExtras are key and value pairs: push("type", "news") adds one extra, type=news.
        for (int i = 0; i < aExtras.length; i += 2) {
            intent.putExtra(aExtras[i], aExtras[i + 1]);
        }
        // idle then runs the services the receiver starts.
        app.sendBroadcast(intent);
        idle();
    }

    /**
     * Signs aEmail in with the app's own request and adds a post with aText to the discussion
     * module aPageId, as another attendee's device would; returns the post's id.
     */
    public static String addPost(String aEmail, String aPassword, String aPageId, String aText) throws Exception {
        SigninRequest signIn = new SigninRequest(CCApplication.instance().urlConfig());
        // The conference id is fixed here rather than passed in, so the loaded server data must
        // contain it.
        signIn.setConferenceId("DEMO2030");
        signIn.setEmail(aEmail);
        signIn.setPassword(aPassword);
        AddPostRequest post = new AddPostRequest(CCApplication.instance().urlConfig());
        // Both requests run synchronously on this thread by calling loadDataFromNetwork directly,
        // without the RoboSpice service. The fresh sign-in token authorises the post.
        post.setToken(signIn.loadDataFromNetwork().getResult().token);
        post.setDiscussionId(aPageId);
        post.setText(aText);
        return post.loadDataFromNetwork().getResult().getDiscussion().id;
    }
}
