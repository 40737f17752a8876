/* Stand-in for the old Google Maps Android API's GoogleMap: nothing is drawn; markers, camera,
 * map type, info window adapter and marker click listener are kept so they can be read back,
 * and performMarkerClick plays a marker tap the way the real map handles it. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    /**
     * Supplies the view shown for a marker's info window.
     */
    public interface InfoWindowAdapter {
        /**
         * The whole info window for aMarker, or null to use the default frame around
         * getInfoContents.
         */
        View getInfoWindow(Marker aMarker);

        /**
         * The contents of the default frame, used when getInfoWindow returns null.
         */
        View getInfoContents(Marker aMarker);
    }

    /**
     * Told when a marker is tapped.
     */
    public interface OnMarkerClickListener {
        /**
         * Returns true when the tap is handled, so the map does not centre the marker or show its
         * info window.
         */
        boolean onMarkerClick(Marker aMarker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;
    private float mCameraZoom;
    private int mMapType = 1;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mOnMarkerClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    GoogleMap() {
    }

    /**
     * Removes all markers and hides the info window.
     */
    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mInfoWindowView = null;
    }

    /**
     * Moves the camera at once to the update's target and zoom.
     */
    public void moveCamera(CameraUpdate aUpdate) {
        mCameraTarget = aUpdate.getTarget();
        mCameraZoom = aUpdate.getZoom();
    }

    /**
     * Adds a marker made from aOptions and returns it.
     */
    public Marker addMarker(MarkerOptions aOptions) {
        Marker marker = new Marker(aOptions);
        mMarkers.add(marker);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter aAdapter) {
        mInfoWindowAdapter = aAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener aListener) {
        mOnMarkerClickListener = aListener;
    }

    /**
     * Map types as in the real API: 1 is normal, which is also the starting type.
     */
    public void setMapType(int aMapType) {
        mMapType = aMapType;
    }

    /**
     * The markers added since the last clear, in the order they were added. Read-only.
     */
    public List<Marker> getMarkers() {
        // Play Services' GoogleMap has no way to list its markers; this getter exists only here.
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * Where the camera was last moved to; null before the first move.
     */
    public LatLng getCameraTarget() {
        // Play Services exposes the camera only through getCameraPosition; this getter and
        // getCameraZoom exist only in this stub.
        return mCameraTarget;
    }

    /**
     * The zoom the camera was last moved to; 0 before the first move.
     */
    public float getCameraZoom() {
        return mCameraZoom;
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Play Services has no getter for the adapter or the click listener; both exist only here.
     */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    /**
     * Plays a tap on aMarker as the real map handles it: the click listener is called first. If
     * there is none or it returns false, the camera centres on the marker at the current zoom and
     * the marker's info window is shown, its view taken from the info window adapter
     * (getInfoWindow, else getInfoContents; null without an adapter).
     */
    public void performMarkerClick(Marker aMarker) {
        // Play Services has no such method; there only a user's tap sets this off.
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(aMarker)) {
            return;
        }
        mCameraTarget = aMarker.getPosition();
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(aMarker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(aMarker);
            }
        }
        mInfoWindowMarker = aMarker;
        mInfoWindowView = view;
    }

    /**
     * The marker whose info window is shown, or null.
     */
    public Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    /**
     * The view the info window adapter gave for the shown info window, or null.
     */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }
}
