/*
 * Configures the RoboSpice service that runs API requests. It caches results as strings in files
 * and runs one request at a time.
 */
package com.evrerix.conferenceconnector.api.service;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;

public class CCApiService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application aApplication) throws CacheCreationException {

        CacheManager cacheManager = new CacheManager();
        // This is the only persister added, so only String results can be cached. The persister
        // stores them in files.
        cacheManager.addPersister(new InFileStringObjectPersister(aApplication));
        return cacheManager;

    }

    @Override
    public int getThreadCount() {
        // With a single worker thread, requests run one after another and never in parallel.
        return 1;
    }
}
