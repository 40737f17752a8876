/*
 * Carries one module's settings for a conference: its id, type, conference code, active flag, sort
 * order, name, image and page id, each held in a field and exposed through a plain getter and
 * setter with no checks. Identity is the module id paired with the conference code alone. So
 * equals and hashCode ignore every other field, and two objects that differ only in, say, name or
 * sort order count as the same set entry or map key.
 */
package com.evrerix.conferenceconnector.db;

public class ModuleInfo {
    private long mModuleId;
    private EModuleType mType;
    private String mConferenceCode;
    private boolean mActive;
    private int mSortOrder;
    private String mModuleName;
    private String mImage;
    private String mPageId;

    public long getModuleId() {
        return mModuleId;
    }

    public void setModuleId(long aModuleId) {
        mModuleId = aModuleId;
    }

    public EModuleType getType() {
        return mType;
    }

    public void setType(EModuleType aType) {
        mType = aType;
    }

    public String getConferenceCode() {
        return mConferenceCode;
    }

    public void setConferenceCode(String aConferenceCode) {
        mConferenceCode = aConferenceCode;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean aActive) {
        mActive = aActive;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int aSortOrder) {
        mSortOrder = aSortOrder;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public void setModuleName(String aModuleName) {
        mModuleName = aModuleName;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String aImage) {
        mImage = aImage;
    }

    public String getPageId() {
        return mPageId;
    }

    public void setPageId(String aPageId) {
        mPageId = aPageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModuleInfo that = (ModuleInfo) o;

        // The id is compared first as a cheap primitive test; the code is then compared
        // null-safely, so two null codes match.
        if (mModuleId != that.mModuleId) return false;
        return mConferenceCode != null ? mConferenceCode.equals(that.mConferenceCode) : that.mConferenceCode == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves: an id of 4294967301
        // (high half 1, low half 5) gives 1 ^ 5 = 4.
        int result = (int) (mModuleId ^ (mModuleId >>> 32));
        // A null code adds 0, which keeps hashCode consistent with equals treating two null codes
        // as equal.
        result = 31 * result + (mConferenceCode != null ? mConferenceCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ModuleInfo{");
        sb.append("moduleId=").append(mModuleId);
        sb.append(", type=").append(mType);
        sb.append(", conferenceCode='").append(mConferenceCode).append('\'');
        sb.append(", active=").append(mActive);
        sb.append(", sortOrder=").append(mSortOrder);
        sb.append(", moduleName='").append(mModuleName).append('\'');
        sb.append(", image='").append(mImage).append('\'');
        sb.append(", pageId='").append(mPageId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
