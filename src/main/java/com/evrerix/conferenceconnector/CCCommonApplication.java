/*
 * Base Application that sets up shared services when the process starts: a singleton handle, the
 * URL configuration, the database manager, the image loader and a recurring agenda sync alarm. The
 * URL config is read from local storage through AppConfig. When none is stored, a background
 * thread fetches it from the network, picks the entry for the current ApiConfig environment,
 * stores it and sends ACTION_CONFIG_DONE as a local broadcast. Until then urlConfig() hands out an
 * empty placeholder, so callers should listen for that broadcast and ask again.
 */
package com.evrerix.conferenceconnector;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evrerix.conferenceconnector.api.request.ApiConfigRequest;
import com.evrerix.conferenceconnector.api.response.ApiConfigResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.config.ApiConfig;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.DaoManager;
import com.evrerix.conferenceconnector.sync.AgendaSyncService;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CCCommonApplication extends Application {

    /**
     * Broadcast Intent finish init config
     */
    public static final String ACTION_CONFIG_DONE = "get.config.done";

//################################################

    private static CCCommonApplication sInstance;

    /**
     * Returns singleton class instance
     */
    public static CCCommonApplication instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        // The placeholder must be filled before urlConfig() is called below, since that call
        // returns it when no config is stored yet.
        mEmptyUrlConfig.setApi("");
        mEmptyUrlConfig.setUri("");
        mEmptyUrlConfig.setVersion(0l);
        urlConfig();
        mDaoManager = DaoManager.create(this);
        initImageLoader();
        initAgendaSync();
    }

    private void initAgendaSync() {
        Intent intent = new Intent(this, AgendaSyncService.class);
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so an alarm left from
        // an earlier launch is cancelled before a fresh one is made.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
        pi = PendingIntent.getService(this, 0, intent, 0);
        // The first run is about one second from now, then roughly every thirty minutes;
        // RTC_WAKEUP wakes the device, and inexact timing lets the system batch alarms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,  AlarmManager.INTERVAL_HALF_HOUR, pi);
    }

    @Override
    public void onTerminate() {
        // Releases the database manager created in onCreate.
        mDaoManager.destroy();
        super.onTerminate();
    }

//################################################

    private DaoManager mDaoManager;   //== dao_manager ==

    /**
     * Returns database manager object
     */
    public DaoManager dao() {
        return mDaoManager;
    }

//################################################

    private volatile UrlConfig mUrlConfig;
    private final UrlConfig mEmptyUrlConfig = new UrlConfig();
    private AtomicBoolean mInitRunning = new AtomicBoolean(false);

    /**
     * Returns URL config
     */
    public UrlConfig urlConfig() {
        // Double-checked locking on the volatile field: the lock is taken only while no config is
        // known, so later calls return the cached value without locking.
        if (mUrlConfig == null) {
            synchronized (this) {
                if (mUrlConfig == null) {
                    mUrlConfig = AppConfig.getUrlConfig(this);
                }
                if (mUrlConfig == null) {
                    // Nothing is stored locally, so this starts the network load and returns the
                    // empty placeholder, whose api and uri are empty and whose version is 0.
                    loadUrlConfig(this);
                    return mEmptyUrlConfig;
                }
            }
        }
        return mUrlConfig;
    }

//################################################

    private void loadUrlConfig(final Context aContext) {
        // This early check only avoids spawning needless threads; the compareAndSet inside the
        // thread is what lets just one load run at a time.
        if (mUrlConfig == null && !mInitRunning.get()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mInitRunning.compareAndSet(false, true)) {
                        ApiConfigRequest request = new ApiConfigRequest();
                        try {
                            ApiConfigResponse response = request.loadDataFromNetwork();
                            // Keeps the response entry for the active environment; that entry is
                            // then stored and broadcast as it is.
                            switch (ApiConfig.current) {
                                case dev: {
                                    mUrlConfig = response.dev;
                                    break;
                                }
                                case development: {
                                    mUrlConfig = response.development;
                                    break;
                                }
                                case prod: {
                                    mUrlConfig = response.prod;
                                    break;
                                }
                            }
                            // Written to local storage so later launches find it through
                            // AppConfig.getUrlConfig without a network call.
                            AppConfig.writeUrlConfig(mUrlConfig, aContext);
                            LocalBroadcastManager.getInstance(aContext).sendBroadcast(new Intent(ACTION_CONFIG_DONE));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared on success and failure alike, so a later urlConfig() call that
                        // still finds no config can start another load.
                        mInitRunning.getAndSet(false);
                    }
                }
            }, "loadUrlConfig").start();
        }
    }

//################################################

    private void initImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Memory cache is 16 * 1024 * 1024 = 16,777,216 bytes. Disc entries expire after 48 * 3600
        // = 172,800 s (LimitedAgeDiscCache takes seconds), which is 48 hours. Connect timeout is
        // 5 s and read timeout is 30 s.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(Thread.MIN_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(16 * 1024 * 1024))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCache(new LimitedAgeDiscCache(cacheDir, 48 * 3600))
                .imageDownloader(new BaseImageDownloader(this, 5000, 30000))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .resetViewBeforeLoading(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .build())
                .writeDebugLogs()
                .build();
        // Registers the configuration with the process-wide ImageLoader singleton, which needs
        // this init before it can display images.
        ImageLoader.getInstance().init(config);
    }
}
