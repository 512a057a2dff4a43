// Stand-in for the Tencent map SDK's TencentMap (map renderer, cannot run here): nothing is drawn.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;

public class TencentMap {

    public void setCenter(LatLng latLng) {
    }

    public void setZoom(int zoom) {
    }
}
