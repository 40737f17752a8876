/*
 * Downloads one resource's file in the background and reports progress through local broadcasts
 * that carry the module and resource ids. start is the entry point. When offline, it alerts and
 * broadcasts failure at once; when online, it queues an intent that onHandleIntent handles on the
 * IntentService worker thread, one at a time. If the stored local path already equals the cache
 * file derived from the URL, the download is skipped. Otherwise it broadcasts downloading, calls
 * download, saves the path and Downloaded status, posts to the server and broadcasts downloaded;
 * on any exception it resets the status to Normal and broadcasts failure.
 */
package com.evrerix.conferenceconnector.ui.assets;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evrerix.conferenceconnector.CCApplication;
import com.evrerix.conferenceconnector.api.request.RequestFactory;
import com.evrerix.conferenceconnector.api.request.conference.SetResourcesRequest;
import com.evrerix.conferenceconnector.api.response.BaseResponse;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.ResourceDao;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.ui.util.AlertUtil;
import com.evrerix.conferenceconnector.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResourceDownloaderService extends IntentService {

    private static final String TAG = "ResourceDownloader";
    /**
     * Receivers match on these action strings. Each broadcast carries "extra.module.id" and
     * "extra.resource.id", the same keys start puts on the service intent.
     */
    public static final String ACTION_DOWNLOADED = "resource.downloaded";
    public static final String ACTION_DOWNLOADING = "resource.downloading";
    public static final String ACTION_DOWNLOAD_FAIL = "resource.download.fail";
    
    public ResourceDownloaderService() {
        super(TAG);
    }

    public static void start(Context aContext, long aModuleId, long aResourceId) {
        if (CommonUtil.isOnline(aContext)) {
            Intent intent = new Intent();
            intent.setClass(aContext, ResourceDownloaderService.class);
            intent.putExtra("extra.module.id", aModuleId);
            intent.putExtra("extra.resource.id", aResourceId);
            aContext.startService(intent);
        } else {
            AlertUtil.showNetworkErrorAlert(aContext, AppConfig.getMainColor(aContext));
            // No service runs to report back, so this failure broadcast lets listeners clear any
            // Downloading state they set before calling start.
            broadcast(aContext, ACTION_DOWNLOAD_FAIL, aModuleId, aResourceId);
        }
    }

    private static void broadcast(Context aContext, String aAction, long aModuleId, long aResourceId) {
        Intent intent = new Intent(aAction);
        intent.putExtra("extra.module.id", aModuleId);
        intent.putExtra("extra.resource.id", aResourceId);
        // LocalBroadcastManager keeps these intents inside the app process.
        LocalBroadcastManager.getInstance(aContext).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras fall back to 0, which the DAO lookup then uses as an id. If no row
        // matches, nothing happens and no broadcast is sent.
        long resId = intent.getLongExtra("extra.resource.id", 0);
        long moduleId = intent.getLongExtra("extra.module.id", 0);
        ResourceDao resources = CCApplication.instance().dao().resources();
        ResourceItem resourceItem = resources.get(moduleId, resId, AppConfig.getUserId(this));

        if (resourceItem != null) {
        	Log.v(TAG, String.format("Receive request download for %s, url=%s", resourceItem.getName(), resourceItem.getUrl()));
        	// The file name is the URL's hashCode plus ".pdf", the same rule download uses, so the
        	// path check below finds a file saved by an earlier run for the same URL. A negative
        	// hash gives a name starting with "-".
        	File outFile = new File(getExternalCacheDir(), resourceItem.getUrl().hashCode()+".pdf");
        	if (!TextUtils.isEmpty(resourceItem.getLocalPath()) && resourceItem.getLocalPath().equals(outFile.getAbsolutePath())) {
        		Log.v(TAG, String.format("Resource Item already downloaded, %s", resourceItem.getLocalPath()));
        		broadcast(getApplicationContext(), ACTION_DOWNLOADED, moduleId, resId);
        	} else {
	            try {
	            	// This is sent before the network call so listeners can show progress while
	            	// the worker thread blocks.
	            	broadcast(getApplicationContext(), ACTION_DOWNLOADING, moduleId, resId);
	                String filePath = download(resourceItem.getUrl());
	                Log.v(TAG, "downloaded : " + filePath);
	
	                resourceItem.setLocalPath(filePath);
	                resourceItem.setStatus(ResourceItem.Status.Downloaded);
	                // The row is saved with its local path before the server call. A later request
	                // for the same resource then finds the path and skips the download.
	                resources.update(resourceItem);
	
	                // also post to server
	                SetResourcesRequest request = RequestFactory.create(this,
	                        CCApplication.instance().urlConfig(), SetResourcesRequest.class);
	                request.setPageId(moduleId);
	                request.setFiles(resId);
	
	                BaseResponse response = request.loadDataFromNetwork();
	                // The server result is only logged. An unsuccessful response still leads to
	                // the downloaded broadcast.
	                Log.v(TAG, String.format("call API SetMyResources for %s : %s", resId, response.isSuccess()));
	                
	                broadcast(getApplicationContext(), ACTION_DOWNLOADED, moduleId, resId);
	
	            } catch (Exception e) {
	                e.printStackTrace();
	                Log.e(TAG, "download fail for url " + resourceItem.getUrl());
	                
	                resourceItem.setStatus(ResourceItem.Status.Normal);
	                resources.update(resourceItem);
	                
	                broadcast(getApplicationContext(), ACTION_DOWNLOAD_FAIL, moduleId, resId);
	            }
        	}
        }
    }

    // flow: download file from url, save as local pdf file into the external cache dir
    // return path of local file
    private String download(String aUrl) throws Exception {
        // Set the filename
        File outFile = new File(getExternalCacheDir(), aUrl.hashCode()+".pdf");

        // Create a new HttpClient
        HttpClient httpclient = new DefaultHttpClient();
        // Prepare a request object
        HttpGet httpget = new HttpGet(aUrl);

        // Execute the request
        HttpResponse response = httpclient.execute(httpget);
        // An error answer is a failed download, not the file.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            // Throwing sends control to the catch in onHandleIntent, so a reply other than 200 is
            // reported as a failure and no file is written.
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + aUrl);
        }

        // Get hold of the response entity
        HttpEntity entity = response.getEntity();

        // With no entity, nothing is written, yet the path is still returned and stored by the
        // caller.
        if (entity != null) {
            InputStream is = entity.getContent();

            FileOutputStream fos = new FileOutputStream(outFile);

            try {
                byte[] buffer = new byte[1024];
                int bufferLength = 0; //used to store a temporary size of the buffer
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the bytes actually read, for example 300 on a short final chunk.
                while ((bufferLength = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, bufferLength);
                }
            } finally {
                // The finally block closes the streams even when a read or write throws.
                fos.close();
                is.close();
            }

        }

        return outFile.getAbsolutePath();
    }

}
