/*
 * Base for module screens. It reads the module id from the intent (-1 when absent), caches the DAO
 * manager and main color, and inflates the subclass layout. It then loads the conference inner
 * logo if that layout has a logo view. The title is the module name passed in the intent, and the
 * Up arrow is shown.
 */
package com.evrerix.conferenceconnector.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DaoManager;

public abstract class ModuleActivity extends ActionBarBaseActivity {
    protected DaoManager mDaoManager;
    protected long mModuleId;
    protected int mMainColor;
    protected String mModuleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDaoManager = CCApplication.instance().dao();
        mModuleId = getIntent().getLongExtra(CCExtras.EXTRA_MODULE_ID, -1);
        mMainColor = AppConfig.getMainColor(this);
        // The layout must be set before loadInnerLogo, which looks up the logo view in it.
        setContentView(getLayoutView());
        loadInnerLogo();
    }

    @Override
    protected boolean showHomeAsUp() {
        return true;
    }

    protected abstract int getLayoutView();

    @Override
    protected CharSequence getScreenTitle() {
        mModuleName = getIntent().getStringExtra(CCExtras.EXTRA_MODULE_NAME);
        return mModuleName;
    }

    protected void loadInnerLogo() {
        ImageView imgInnerLogo = (ImageView)findViewById(R.id.imgInnerLogo);
        if(imgInnerLogo != null) {
            loadImage(imgInnerLogo, getInnerLogo(), R.drawable.img_logo);
        }
    }

    private String getInnerLogo() {
        String conferenceCode = AppConfig.getLoggedConferenceCode(this);
        // With no logged-in conference code, an empty URL is used instead of querying the
        // conference table.
        return !TextUtils.isEmpty(conferenceCode) ? mDaoManager.conferences().get(conferenceCode).getInnerLogo() : "";
    }
}
