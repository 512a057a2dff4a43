// Stand-in for the Tencent location search coordinate type.
package com.tencent.lbssearch.object;

public class Location {

    private float lat;
    private float lng;

    public Location lat(float lat) {
        this.lat = lat;
        return this;
    }

    public Location lng(float lng) {
        this.lng = lng;
        return this;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }
}
