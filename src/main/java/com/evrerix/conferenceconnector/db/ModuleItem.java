/*
 * Pairs a module id with a module type, with the type fixed at construction and the id set
 * afterwards; equality and hashing use both, so the same id under two types gives two distinct
 * items.
 */
package com.evrerix.conferenceconnector.db;

public class ModuleItem {
    /**
     * Stays 0 until setModuleId is called.
     */
    private long mModuleId;
    private EModuleType mModuleType;

    public ModuleItem(EModuleType aModuleType) {
        mModuleType = aModuleType;
    }

    public long getModuleId() {
        return mModuleId;
    }

    public void setModuleId(long aModuleId) {
        mModuleId = aModuleId;
    }

    public EModuleType getModuleType() {
        return mModuleType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ModuleItem that = (ModuleItem) o;

        if (mModuleId != that.mModuleId) return false;
        // Types are compared by reference with ==, and two null types match.
        return mModuleType == that.mModuleType;
    }

    @Override
    public int hashCode() {
        int result = (int) (mModuleId ^ (mModuleId >>> 32));
        result = 31 * result + (mModuleType != null ? mModuleType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ModuleItem{id=" + mModuleId + ", type=" + mModuleType + "}";
    }
}
