/* Stand-in for Polidea tree-view-list's InMemoryTreeStateManager: keeps the tree in memory,
 * nodes looked up by equals/hashCode. New nodes start expanded, so the whole tree shows. */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    /**
     * One node of the tree.
     */
    private static final class Node<T> {
        final T mId;
        final T mParent;
        final int mLevel;
        final List<T> mChildren = new ArrayList<>();
        boolean mExpanded = true;

        Node(T aId, T aParent, int aLevel) {
            mId = aId;
            mParent = aParent;
            mLevel = aLevel;
        }
    }

    private final Map<T, Node<T>> mNodes = new HashMap<>();
    private final List<T> mTopLevel = new ArrayList<>();

    @Override
    public void addChild(T aParent, T aChild) {
        if (aChild == null) {
            throw new IllegalArgumentException("A node cannot be null");
        }
        // A node already in the tree gives IllegalStateException in this stub, unlike
        // tree-view-list, which throws its NodeAlreadyInTreeException.
        if (mNodes.containsKey(aChild)) {
            throw new IllegalStateException("The node is already in the tree: " + aChild);
        }
        if (aParent == null) {
            mTopLevel.add(aChild);
            mNodes.put(aChild, new Node<>(aChild, null, 0));
        } else {
            Node<T> parent = getNode(aParent);
            parent.mChildren.add(aChild);
            mNodes.put(aChild, new Node<>(aChild, aParent, parent.mLevel + 1));
        }
    }

    @Override
    public T getParent(T aId) {
        return getNode(aId).mParent;
    }

    @Override
    public int getLevel(T aId) {
        return getNode(aId).mLevel;
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T aId) {
        Node<T> node = getNode(aId);
        boolean withChildren = !node.mChildren.isEmpty();
        return new TreeNodeInfo<>(aId, node.mLevel, withChildren, withChildren && node.mExpanded);
    }

    @Override
    public void setExpanded(T aId, boolean aExpanded) {
        getNode(aId).mExpanded = aExpanded;
    }

    @Override
    public List<T> getVisibleList() {
        List<T> visible = new ArrayList<>();
        addVisible(mTopLevel, visible);
        return visible;
    }

    /**
     * Adds aIds and, below each expanded one, its visible descendants, depth first.
     */
    private void addVisible(List<T> aIds, List<T> aVisible) {
        for (T id : aIds) {
            aVisible.add(id);
            Node<T> node = mNodes.get(id);
            if (node.mExpanded) {
                addVisible(node.mChildren, aVisible);
            }
        }
    }

    private Node<T> getNode(T aId) {
        Node<T> node = mNodes.get(aId);
        // An unknown node gives IllegalArgumentException in this stub, unlike tree-view-list,
        // which throws its NodeNotInTreeException.
        if (node == null) {
            throw new IllegalArgumentException("The node is not in the tree: " + aId);
        }
        return node;
    }
}
