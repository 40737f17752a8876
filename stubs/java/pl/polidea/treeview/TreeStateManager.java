/* Stand-in for Polidea tree-view-list's TreeStateManager: the tree's structure and expand state,
 * as needed by TreeBuilder and AbstractTreeViewAdapter. */
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

    /**
     * Adds aChild as the last child of aParent, or as the last top-level node when aParent is
     * null. The parent must already be in the tree and the child must not.
     */
    void addChild(T aParent, T aChild);

    /**
     * The parent of aId, or null for a top-level node.
     */
    T getParent(T aId);

    /**
     * The level of aId: 0 for top-level nodes.
     */
    int getLevel(T aId);

    /**
     * The node's id, level and expand state.
     */
    TreeNodeInfo<T> getNodeInfo(T aId);

    /**
     * Shows (true) or hides (false) the children of aId.
     */
    void setExpanded(T aId, boolean aExpanded);

    /**
     * The nodes whose ancestors are all expanded, in tree order.
     */
    List<T> getVisibleList();
}
