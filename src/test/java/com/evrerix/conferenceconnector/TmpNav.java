package com.evrerix.conferenceconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.ModuleInfo;
import com.evrerix.conferenceconnector.db.item.UrlButtonItem;
import com.evrerix.conferenceconnector.ui.WebViewActivity;
import com.evrerix.conferenceconnector.ui.about.AboutActivity;
import com.evrerix.conferenceconnector.ui.discussion.DiscussionsActivity;
import com.evrerix.conferenceconnector.ui.exhibitors.ExhibitorsActivity;
import com.evrerix.conferenceconnector.ui.news.NewsActivity;
import com.evrerix.conferenceconnector.ui.update.UpdatesActivity;
import com.evrerix.conferenceconnector.util.CommonUtil;

import org.robolectric.RuntimeEnvironment;

/** TEMPORARY stand-in for Home's tiles until AppHost.openModule is on main. */
public final class TmpNav {
    public static Activity home(String aCode, String aEmail, String aPassword) {
        Activity loading = AppHost.signIn(aCode, aEmail, aPassword);
        shadowOf(loading).getNextStartedActivity();
        return loading;
    }

    public static Activity homeAfter(Activity aLoading) {
        shadowOf(aLoading).getNextStartedActivity();
        return aLoading;
    }

    public static Activity openModule(Activity aHome, String aTitle) {
        ModuleInfo module = null;
        for (ModuleInfo m : CCApplication.instance().dao().modules()
                .getModules(AppConfig.getLoggedConferenceCode(aHome), true)) {
            if (m.getModuleName().equals(aTitle)) {
                module = m;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("extra.module.id", module.getModuleId());
        intent.putExtra("extra.module.name", module.getModuleName());
        Class<? extends Activity> c = null;
        switch (module.getType()) {
            case ABOUT: c = AboutActivity.class; break;
            case UPDATES: c = UpdatesActivity.class; break;
            case EXHIBITORS: c = ExhibitorsActivity.class; break;
            case DISCUSSION: c = DiscussionsActivity.class; intent.putExtra("extra.page.id", module.getPageId()); break;
            case NEWS: c = NewsActivity.class; intent.putExtra("extra.page.id", module.getPageId()); break;
            case URL_BUTTON:
                UrlButtonItem b = CCApplication.instance().dao().urlButtons().getAll(module.getModuleId()).get(0);
                if (!CommonUtil.validUrl(b.getUrl())) {
                    com.evrerix.conferenceconnector.ui.util.AlertUtil.showAlert(aHome, R.string.error, R.string.url_empty, AppConfig.getMainColor(aHome));
                    AppHost.idle();
                    return null;
                }
                if (b.isOpenExternal()) {
                    aHome.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(b.getUrl())));
                    return null;
                }
                c = WebViewActivity.class; intent.putExtra("extra.url", b.getUrl()); break;
            default: throw new IllegalStateException();
        }
        intent.setClass(aHome, c);
        aHome.startActivity(intent);
        return AppHost.next(aHome);
    }
}
