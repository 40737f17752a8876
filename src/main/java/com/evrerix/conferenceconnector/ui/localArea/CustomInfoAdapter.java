/*
 * Supplies the inside of a map marker's info window. The map's default frame is kept, and the
 * content is a layout inflated under a transparent theme that shows the marker's title in the
 * app's main color.
 */
package com.evrerix.conferenceconnector.ui.localArea;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evrerix.conferenceconnector.R;
import com.evrerix.conferenceconnector.config.AppConfig;

public class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private Context mContext;

    public CustomInfoAdapter(Context aContext) {
        this.mContext = aContext;
    }

    @Override
    public View getInfoWindow(Marker aMarker) {
        // Returning null keeps the map's default window frame, so the map calls getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker aMarker) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this.mContext, R.style.Transparent);
        View view = ((LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_info_window, null);
        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        // The title is whatever the marker was given; the local-area screen sets it to name,
        // newline, address.
        tvName.setText(aMarker.getTitle());
        tvName.setTextColor(AppConfig.getMainColor(this.mContext));
        return view;
    }
}
