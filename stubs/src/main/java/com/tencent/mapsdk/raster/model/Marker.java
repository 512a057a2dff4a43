// Stand-in for the Tencent map SDK's Marker: remembers its position.
package com.tencent.mapsdk.raster.model;

public class Marker {

    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
    }
}
