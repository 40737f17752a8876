/*
 * Tile layout of a module's resources: each folder with displayed files gets a header row followed
 * by rows of two file tiles. filterData turns the DAO's folders and files into that flat row list.
 * getContentView binds each row's two slots, showing the name and thumbnail plus a status overlay,
 * badge or progress bar. Taps on a tile reach the shared onItemClicked handler through the item
 * stored as the panel's tag.
 */
package com.evrerix.conferenceconnector.ui.assets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;
import com.evrerix.conferenceconnector.db.dao.ResourceDao;
import com.evrerix.conferenceconnector.db.item.ResourceItem;
import com.evrerix.conferenceconnector.ui.base.OnSingleClickListener;
import com.evrerix.conferenceconnector.ui.widget.ResourceImageView;

import java.util.List;

public class TileResourceFragment extends ResourcesActivity.AssetsViewingFragment {

    /**
     * Views of a tile row's left (1) and right (2) slots, looked up once per inflated row.
     */
    private static class ResourceViewHolder {
        ResourceImageView thumbnail1;
        ResourceImageView thumbnail2;
        TextView title1Text;
        TextView title2Text;
        ImageView statusImage1;
        ImageView statusImage2;
        View item1Panel;
        View item2Panel;
    }

    /**
     * Panels carry their ResourceItem as a tag; the tag check ignores any view without an item.
     */
    private OnSingleClickListener mOnClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ResourceItem) {
                ResourceItem resourceItem = (ResourceItem) v.getTag();
                onItemClicked(resourceItem);
            }
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // super must run first because it sets mListView; the transparent divider keeps rows apart
        // without drawing a line.
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void filterData(List<RowItem> aRowItems) {
        ResourceDao resourceDao = mDaoManager.resources();
        long userId = AppConfig.getUserId(getActivity());
        // Headers follow the order in which the DAO returns folders.
        List<ResourceItem> folders = resourceDao.getFolders(mModuleId, userId);

        for (ResourceItem folderItem : folders) {
            List<ResourceItem> items = resourceDao.getDisplayedFilesInFolder(mModuleId, folderItem.getResourceId(), AppConfig.getUserId(getActivity()));

            // A folder with no displayed files gets no header, so no empty section appears.
            if (items.isEmpty()) {
                continue;
            }

            RowItem rowItem = new RowItem();
            rowItem.isHeader = true;
            rowItem.resourceItems[0] = folderItem;
            aRowItems.add(rowItem);

            // A subfolder header reads parent name, slash, own name; for example, parent Docs and
            // folder Slides give Docs / Slides. Only the item's name is changed, and no DAO update
            // is called here.
            if (folderItem.getParentResourceId()!= null) {
                ResourceItem parentFolder = resourceDao.getFolder(mModuleId, folderItem.getParentResourceId(), AppConfig.getUserId(getActivity()));

                if (parentFolder != null) {
                    rowItem.resourceItems[0].setName(parentFolder.getName() + " / " + rowItem.resourceItems[0].getName());
                }
            }

            // Files are laid out two per row.
            rowItem = new RowItem();
            // A row joins the list as soon as its first slot is filled. For example, files A, B, C
            // give rows [A, B] and [C, null]. The fresh row made after a final pair is never
            // added.
            for (ResourceItem resourceItem : items) {

                // Skipping hidden files here means a hidden item never takes a slot.
                if (!resourceItem.isDisplayed()) {
                    continue;
                }

                if (rowItem.resourceItems[0] == null) {
                    rowItem.isHeader = false;
                    rowItem.resourceItems[0] = resourceItem;
                    aRowItems.add(rowItem);
                } else if (rowItem.resourceItems[1] == null) {
                    rowItem.resourceItems[1] = resourceItem;
                    rowItem = new RowItem();
                }
            }
        }
    }

    @Override
    protected View getContentView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no view to reuse; the text color is set then because it is
        // the same for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_asset_tile, parent, false);
            ResourceViewHolder viewHolder = new ResourceViewHolder();
            viewHolder.title1Text = (TextView) convertView.findViewById(R.id.tvText1);
            viewHolder.title2Text = (TextView) convertView.findViewById(R.id.tvText2);

            viewHolder.thumbnail1 = (ResourceImageView) convertView.findViewById(R.id.ivThumbnail1);
            viewHolder.thumbnail2 = (ResourceImageView) convertView.findViewById(R.id.ivThumbnail2);

            viewHolder.statusImage1 = (ImageView) convertView.findViewById(R.id.ivStatus1);
            viewHolder.statusImage2 = (ImageView) convertView.findViewById(R.id.ivStatus2);

            viewHolder.item1Panel = convertView.findViewById(R.id.pnlItem1);
            viewHolder.item2Panel = convertView.findViewById(R.id.pnlItem2);

            viewHolder.title1Text.setTextColor(mMainColor);
            viewHolder.title2Text.setTextColor(mMainColor);
            convertView.setTag(viewHolder);
        }
        ResourceViewHolder viewHolder = (ResourceViewHolder) convertView.getTag();

        RowItem rowItem = getItem(position);

        // Visibility, enabled state, overlay, progress bar and badge are all reset before the
        // status switch, because a recycled row may still show the previous item's state.
        if (rowItem.resourceItems[0] != null) {
            viewHolder.thumbnail1.setVisibility(View.VISIBLE);
            viewHolder.title1Text.setVisibility(View.VISIBLE);
            viewHolder.title1Text.setText(rowItem.resourceItems[0].getName());
            getBaseActivity().loadImage(viewHolder.thumbnail1.getMainImageView(), rowItem.resourceItems[0].getThumb());

            viewHolder.item1Panel.setEnabled(true);
            viewHolder.item1Panel.setTag(rowItem.resourceItems[0]);
            viewHolder.item1Panel.setOnClickListener(mOnClickListener);
            viewHolder.thumbnail1.setOverlayVisible(false);
            viewHolder.thumbnail1.setProgressBarVisible(false);
            viewHolder.statusImage1.setVisibility(View.INVISIBLE);
            // Normal shows the overlay alone, Updated and Expired show a badge, and Downloading
            // adds the progress bar. Any other status, such as Downloaded, leaves a plain
            // thumbnail.
            switch (rowItem.resourceItems[0].getStatus()) {
                case Normal :
                    viewHolder.thumbnail1.setOverlayVisible(true);
                    break;
                case Updated :
                    viewHolder.statusImage1.setVisibility(View.VISIBLE);
                    viewHolder.statusImage1.setImageResource(R.drawable.img_updated);
                    break;
                case Expired :
                    viewHolder.statusImage1.setVisibility(View.VISIBLE);
                    viewHolder.statusImage1.setImageResource(R.drawable.img_expired);
                    break;
                case Downloading :
                    viewHolder.thumbnail1.setOverlayVisible(true);
                    viewHolder.thumbnail1.setProgressBarVisible(true);
                    break;
                default:
                    break;
            }
        } else {
            viewHolder.statusImage2.setVisibility(View.INVISIBLE);
            viewHolder.thumbnail1.setVisibility(View.INVISIBLE);
            viewHolder.title1Text.setVisibility(View.INVISIBLE);
            viewHolder.item1Panel.setClickable(false);
            viewHolder.item1Panel.setOnClickListener(null);
        }

        // Slot 2 is null on the last row of a folder with an odd file count. Its panel is then
        // disabled and loses its listener, so the blank half ignores taps.
        if (rowItem.resourceItems[1] != null) {
            viewHolder.thumbnail2.setVisibility(View.VISIBLE);
            viewHolder.title2Text.setVisibility(View.VISIBLE);
            viewHolder.title2Text.setText(rowItem.resourceItems[1].getName());
            getBaseActivity().loadImage(viewHolder.thumbnail2.getMainImageView(), rowItem.resourceItems[1].getThumb());

            viewHolder.item2Panel.setEnabled(true);
            viewHolder.item2Panel.setTag(rowItem.resourceItems[1]);
            viewHolder.item2Panel.setOnClickListener(mOnClickListener);
            viewHolder.thumbnail2.setOverlayVisible(false);
            viewHolder.thumbnail2.setProgressBarVisible(false);
            viewHolder.statusImage2.setVisibility(View.INVISIBLE);
            switch (rowItem.resourceItems[1].getStatus()) {
                case Normal :
                    viewHolder.thumbnail2.setOverlayVisible(true);
                    break;
                case Updated :
                    viewHolder.statusImage2.setVisibility(View.VISIBLE);
                    viewHolder.statusImage2.setImageResource(R.drawable.img_updated);
                    break;
                case Expired :
                    viewHolder.statusImage2.setVisibility(View.VISIBLE);
                    viewHolder.statusImage2.setImageResource(R.drawable.img_expired);
                    break;
                case Downloading :
                    viewHolder.thumbnail2.setOverlayVisible(true);
                    viewHolder.thumbnail2.setProgressBarVisible(true);
                    break;
                default:
                    break;
            }
        } else {
            viewHolder.statusImage2.setVisibility(View.INVISIBLE);
            viewHolder.thumbnail2.setVisibility(View.INVISIBLE);
            viewHolder.title2Text.setVisibility(View.INVISIBLE);
            viewHolder.item2Panel.setEnabled(false);
            viewHolder.item2Panel.setOnClickListener(null);
        }

        // Extra bottom padding before the next folder header.
        int padding = getResources().getDimensionPixelSize(R.dimen.asset_padding);
        // The bound check keeps getItem within the list. For example, with rows header, [A, B],
        // [C, null], header, the row at position 2 gets bottom padding as well as top.
        if (position < (mAssetAdapter.getCount() - 1) && getItem(position + 1).isHeader) {
            convertView.setPadding(0, padding, 0, padding);
        } else {
            convertView.setPadding(0, padding, 0, 0);
        }

        return convertView;
    }
}
