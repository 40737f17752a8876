/* Stand-in for Polidea tree-view-list's TreeBuilder: fills a TreeStateManager either node by node
 * with levels, in tree order, or by explicit parent-child relations. */
package pl.polidea.treeview;

public class TreeBuilder<T> {

    private final TreeStateManager<T> mManager;

    /**
     * The node added last, by either method; null before the first.
     */
    private T mLastAdded;

    public TreeBuilder(TreeStateManager<T> aManager) {
        mManager = aManager;
    }

    /**
     * Adds aId at aLevel, as the next node in tree order: at level 0 as a top-level node,
     * otherwise as the last child of the nearest node at aLevel - 1 on the path from the last
     * added node up to the top. Throws IllegalArgumentException when there is no such node.
     */
    public void sequentiallyAddNextNode(T aId, int aLevel) {
        T parent = null;
        if (aLevel > 0) {
            parent = mLastAdded;
            while (parent != null && mManager.getLevel(parent) != aLevel - 1) {
                parent = mManager.getParent(parent);
            }
            if (parent == null) {
                throw new IllegalArgumentException("No node at level " + (aLevel - 1) + " to add " + aId + " under");
            }
        }
        mManager.addChild(parent, aId);
        mLastAdded = aId;
    }

    /**
     * Adds aChild as the last child of aParent, which must already be in the tree.
     */
    public void addRelation(T aParent, T aChild) {
        if (aParent == null) {
            throw new IllegalArgumentException("The parent cannot be null");
        }
        mManager.addChild(aParent, aChild);
        mLastAdded = aChild;
    }
}
