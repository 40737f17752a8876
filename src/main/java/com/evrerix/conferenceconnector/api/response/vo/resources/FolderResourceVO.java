/*
 * A resource folder that holds subfolders and files, so folders nest into a tree.
 */
package com.evrerix.conferenceconnector.api.response.vo.resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolderResourceVO {
    public String categoryId;
    public String name;
    public String sequence;
    public Date updated;
    /**
     * Both lists start empty and their getters return these same instances, so the tree is built
     * by adding to them; the 3 is only the starting capacity.
     */
    private List<FolderResourceVO> mSubfolders = new ArrayList<FolderResourceVO>(3);
    private List<FileResourceVO> mFiles = new ArrayList<FileResourceVO>();

    public List<FolderResourceVO> getSubfolders() {
        return mSubfolders;
    }

    public List<FileResourceVO> getFiles() {
        return mFiles;
    }

}
