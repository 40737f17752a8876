/*
 * A file in a resource folder, with its asset id, title, sequence string, path, thumbnail and
 * update date.
 */
package com.evrerix.conferenceconnector.api.response.vo.resources;

import java.util.Date;

public class FileResourceVO {
    public String assetId;
    public String title;
    public String sequence;
    public String path;
    public String thumbnail;
    public Date updated;
}
