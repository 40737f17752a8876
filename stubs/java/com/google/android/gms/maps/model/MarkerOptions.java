/* Stand-in for the Google Maps Android API's MarkerOptions: collects the icon, position, title
 * and anchor of a marker to be added; each setter returns this for chaining. */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private BitmapDescriptor mIcon;
    private LatLng mPosition;
    private String mTitle;

    /**
     * Anchor point as fractions of the icon's width and height; the default is bottom centre.
     */
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;

    public MarkerOptions icon(BitmapDescriptor aIcon) {
        mIcon = aIcon;
        return this;
    }

    public MarkerOptions position(LatLng aPosition) {
        mPosition = aPosition;
        return this;
    }

    public MarkerOptions title(String aTitle) {
        mTitle = aTitle;
        return this;
    }

    /**
     * Sets the point of the icon placed on the marker's position, as fractions of its width (aU)
     * and height (aV).
     */
    public MarkerOptions anchor(float aU, float aV) {
        mAnchorU = aU;
        mAnchorV = aV;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }
}
