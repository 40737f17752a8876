/*
 * Turns a module's folders and their files into a flat list of rows and binds each row to a list
 * item. filterData adds a header row for each folder that has displayed files, followed by one row
 * per displayed file, so the folder order from the DAO sets the list order. getContentView reuses
 * recycled views through a ResourceViewHolder kept in the view tag. It resets the status widgets
 * before applying the item's download status. Clicks on any row go through one shared listener
 * that reads the bound item back from the view tag.
 */
package com.evrerix.conferenceconnector.ui.assets;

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

public class ListResourceFragment extends ResourcesActivity.AssetsViewingFragment {

    private static class ResourceViewHolder {
        ResourceImageView thumbnail;
        TextView nameText;
        ImageView statusImage;
        ResourceItem resourceItem;
    }

    /**
     * One listener serves every row. This works only because getContentView stores the holder as
     * the tag and refreshes holder.resourceItem on every bind, so a recycled view reports its
     * current item.
     */
    private OnSingleClickListener mOnClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            ResourceViewHolder holder = (ResourceViewHolder) v.getTag();
            onItemClicked(holder.resourceItem);
        }
    };

    @Override
    protected void filterData(List<RowItem> aRowItems) {
        ResourceDao resourceDao = mDaoManager.resources();

        long userId = AppConfig.getUserId(getActivity());
        List<ResourceItem> folders = resourceDao.getFolders(mModuleId, userId);
        for (ResourceItem folder : folders) {
            List<ResourceItem> files = resourceDao.getDisplayedFilesInFolder(mModuleId, folder.getResourceId(), userId);
            // A folder produces a header only when the DAO returns at least one file for it, so
            // folders with no such files do not appear in the list.
            if (!files.isEmpty()) {

                RowItem folderItem = new RowItem();
                folderItem.isHeader = true;
                folderItem.resourceItems[0] = folder;
                aRowItems.add(folderItem);

                // Only the direct parent is looked up. For example, folder "Day 1" under "Talks"
                // shows as "Talks / Day 1", and higher ancestors are not added. The rename changes
                // the folder object itself, not just the row text.
                if (folder.getParentResourceId() != null) {
                    ResourceItem parentFolder = resourceDao.getFolder(mModuleId, folder.getParentResourceId(), AppConfig.getUserId(getActivity()));
                    if (parentFolder != null) {
                        folderItem.resourceItems[0].setName(parentFolder.getName() + " / " + folderItem.resourceItems[0].getName());
                    }
                }

                for (ResourceItem file : files) {
                    // A file whose displayed flag is off is skipped, whatever the DAO query
                    // returned.
                    if (file.isDisplayed()) {
                        RowItem fileItem = new RowItem();
                        fileItem.isHeader = false;
                        fileItem.resourceItems[0] = file;
                        aRowItems.add(fileItem);
                    }
                }
            }
        }
    }

    @Override
    protected View getContentView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups happen once per new view. Recycled views keep their holder in
        // the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            convertView = inflater.inflate(R.layout.adapter_asset_list, parent, false);

            ResourceViewHolder holder = new ResourceViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tvText);
            holder.thumbnail = (ResourceImageView) convertView.findViewById(R.id.ivThumbnail);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.ivStatus);

            holder.nameText.setTextColor(mMainColor);

            convertView.setTag(holder);
        }

        RowItem item = getItem(position);
        ResourceViewHolder holder = (ResourceViewHolder) convertView.getTag();
        holder.resourceItem = item.resourceItems[0];

        holder.nameText.setText(item.resourceItems[0].getName());

        getBaseActivity().loadImage(holder.thumbnail.getMainImageView(), item.resourceItems[0].getThumb());

        convertView.setOnClickListener(mOnClickListener);

        // initiate status image
        holder.thumbnail.setOverlayVisible(false);
        holder.thumbnail.setProgressBarVisible(false);
        holder.statusImage.setVisibility(View.INVISIBLE);

        // The three status widgets are reset above because a recycled view may still show the
        // previous row's overlay, progress bar or badge. Each case then turns on only what its
        // status needs, and any other status leaves them all hidden.
        switch (item.resourceItems[0].getStatus()) {
            case Normal:
                holder.thumbnail.setOverlayVisible(true);
                break;
            case Expired:
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.img_expired);
                break;
            case Updated:
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.img_updated);
                break;
            case Downloading:
                holder.thumbnail.setOverlayVisible(true);
                holder.thumbnail.setProgressBarVisible(true);
                break;
            default:
                break;
        }

        return convertView;
    }
}
