/*
 * Parses the conference/getresources reply into a ResourcesResponse that holds a tree of folders
 * and a list of deleted folders. After the success check, parse hands each entry of the top-level
 * resources array to parseFolder. parseFolder recurses through subfolders and passes each file to
 * parseFile. All three methods share one UTC date format held by the instance, and any timestamp
 * that fails to parse is rethrown as JSONException, which aborts the parse.
 */
package com.evrerix.conferenceconnector.api.request.conference;

import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evrerix.conferenceconnector.api.request.HttpMethod;
import com.evrerix.conferenceconnector.api.response.ResourcesResponse;
import com.evrerix.conferenceconnector.api.response.vo.UrlConfig;
import com.evrerix.conferenceconnector.api.response.vo.resources.FileResourceVO;
import com.evrerix.conferenceconnector.api.response.vo.resources.FolderResourceVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetResourcesRequest extends ListRequest<ResourcesResponse> {

    /**
     * Created once in the constructor and reused by parse, parseFolder and parseFile. It reads
     * yyyy-MM-dd HH:mm:ss as UTC, so the stored dates do not depend on the device time zone.
     */
    private SimpleDateFormat mDateFormat;

    public GetResourcesRequest(UrlConfig aConfig) {
        super(ResourcesResponse.class, aConfig);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected ResourcesResponse parse(String aResponseBody) throws JSONException {

        ResourcesResponse response = new ResourcesResponse();
        JSONObject json  = JSONObjectInstrumentation.init(aResponseBody);

        response.setSuccess(json.getBoolean("success"));

        if (response.isSuccess()) {
            ResourcesResponse.Result result = new ResourcesResponse.Result();
            response.setResult(result);
            json = json.optJSONObject("result");

            if (json != null) {
                // This is called before the lists are read, and only when a result object exists.
                parseTimeInfo(json, result);

                JSONArray resJsonArr = json.optJSONArray("resources");
                if (resJsonArr != null) {
                    for (int i = 0; i < resJsonArr.length(); i++) {
                        // getJSONObject throws if an array element is not an object, so a stray
                        // value fails the parse instead of being skipped.
                        JSONObject resJson = resJsonArr.getJSONObject(i);
                        FolderResourceVO folderResource = parseFolder(resJson);
                        result.getFolders().add(folderResource);
                    }
                }

                JSONArray deletedFolders = json.optJSONArray("deletedFolders");
                if (deletedFolders != null) {
                    for (int i = 0; i < deletedFolders.length(); i++) {
                        JSONObject deletedFolderJson = deletedFolders.getJSONObject(i);
                        ResourcesResponse.DeletedFolder df = new ResourcesResponse.DeletedFolder();
                        df.name = deletedFolderJson.optString("name");
                        df.categoryId = deletedFolderJson.optString("categoryID");
                        // A missing or empty updated value leaves df.updated null; only non-empty
                        // text is parsed.
                        String updated = deletedFolderJson.optString("updated");
                        if (!TextUtils.isEmpty(updated)) {
                            try {
                                df.updated = mDateFormat.parse(updated);
                            } catch (ParseException e) {
                                throw new JSONException(e.getMessage());
                            }
                        }

                        result.getDeletedFolders().add(df);
                    }
                }

            }
        }

        return response;
    }

    /**
     * Builds one folder and, depth-first, every folder beneath it, so the call depth equals how
     * deeply subfolders are nested in the JSON. The sequence value is kept as the raw string, and
     * the lists keep the order of the arrays.
     */
    private FolderResourceVO parseFolder(JSONObject aJson) throws JSONException {

        FolderResourceVO f = new FolderResourceVO();

        f.name = aJson.optString("name");

        String updated = aJson.optString("updated");

        if (!TextUtils.isEmpty(updated)) {
            try {
                f.updated = mDateFormat.parse(updated);
            } catch (ParseException e) {
                throw new JSONException(e.getMessage());
            }
        }

        f.categoryId = aJson.optString("categoryID");
        f.sequence = aJson.optString("sequence");

        // has only checks that the key is present; a subfolders or files key whose value is not an
        // array makes getJSONArray throw.
        if (aJson.has("subfolders")) {
            JSONArray subfoldersJsonArr = aJson.getJSONArray("subfolders");

            for (int i = 0; i < subfoldersJsonArr.length(); i++) {
                JSONObject subfolderJson = subfoldersJsonArr.getJSONObject(i);
                f.getSubfolders().add(parseFolder(subfolderJson));
            }
        }

        if (aJson.has("files")) {
            JSONArray files = aJson.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject fileJson = files.getJSONObject(i);
                f.getFiles().add(parseFile(fileJson));
            }
        }

        return f;
    }

    /**
     * Maps one file entry. The JSON name field is stored in title, and an empty or missing updated
     * value leaves the date null.
     */
    private FileResourceVO parseFile(JSONObject aJson) throws JSONException {
        FileResourceVO f = new FileResourceVO();

        f.title = aJson.optString("name");

        String updated = aJson.optString("updated");

        if (!TextUtils.isEmpty(updated)) {
            try {
                f.updated = mDateFormat.parse(updated);
            } catch (ParseException e) {
                throw new JSONException(e.getMessage());
            }
        }

        f.sequence = aJson.optString("sequence");
        f.assetId = aJson.optString("assetID");
        f.path = aJson.optString("path");
        f.thumbnail = aJson.optString("thumbnail");


        return f;
    }


    @Override
    protected String getMethodUrl() {
        return "conference/getresources";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
