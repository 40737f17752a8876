/* Stand-in for Polidea tree-view-list's TreeViewList: a ListView for an AbstractTreeViewAdapter
 * that hands the adapter its indicator drawables and indent width, and expands or collapses a
 * node with children when its row is clicked. */
package pl.polidea.treeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

    private Drawable mCollapsedDrawable;
    private Drawable mExpandedDrawable;
    private int mIndentWidth;
    private AbstractTreeViewAdapter<?> mTreeAdapter;

    public TreeViewList(Context aContext) {
        this(aContext, null);
    }

    public TreeViewList(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                if (mTreeAdapter != null) {
                    mTreeAdapter.handleItemClick(aPosition);
                }
            }
        });
    }

    /**
     * The indicator of a node whose children are hidden.
     */
    public void setCollapsedDrawable(Drawable aCollapsedDrawable) {
        mCollapsedDrawable = aCollapsedDrawable;
        syncAdapter();
    }

    /**
     * The indicator of a node whose children are shown.
     */
    public void setExpandedDrawable(Drawable aExpandedDrawable) {
        mExpandedDrawable = aExpandedDrawable;
        syncAdapter();
    }

    /**
     * Pixels of indentation per level.
     */
    public void setIndentWidth(int aIndentWidth) {
        mIndentWidth = aIndentWidth;
        syncAdapter();
    }

    /**
     * A tree adapter gets this list's drawables and indent width.
     */
    @Override
    public void setAdapter(ListAdapter aAdapter) {
        mTreeAdapter = aAdapter instanceof AbstractTreeViewAdapter ? (AbstractTreeViewAdapter<?>) aAdapter : null;
        syncAdapter();
        super.setAdapter(aAdapter);
    }

    private void syncAdapter() {
        if (mTreeAdapter != null) {
            mTreeAdapter.setCollapsedDrawable(mCollapsedDrawable);
            mTreeAdapter.setExpandedDrawable(mExpandedDrawable);
            mTreeAdapter.setIndentWidth(mIndentWidth);
            mTreeAdapter.notifyDataSetChanged();
        }
    }
}
