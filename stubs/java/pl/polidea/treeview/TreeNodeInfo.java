/* Stand-in for Polidea tree-view-list's TreeNodeInfo: a snapshot of one node's id, level and
 * expand state, as handed to the adapter. */
package pl.polidea.treeview;

public class TreeNodeInfo<T> {

    private final T mId;
    private final int mLevel;
    private final boolean mWithChildren;
    private final boolean mExpanded;

    public TreeNodeInfo(T aId, int aLevel, boolean aWithChildren, boolean aExpanded) {
        mId = aId;
        mLevel = aLevel;
        mWithChildren = aWithChildren;
        mExpanded = aExpanded;
    }

    /**
     * The node itself.
     */
    public T getId() {
        return mId;
    }

    /**
     * 0 for top-level nodes, one more for each step down.
     */
    public int getLevel() {
        return mLevel;
    }

    public boolean isWithChildren() {
        return mWithChildren;
    }

    /**
     * True when the node has children and they are shown.
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo[id=" + mId + ", level=" + mLevel + ", withChildren=" + mWithChildren
                + ", expanded=" + mExpanded + "]";
    }
}
