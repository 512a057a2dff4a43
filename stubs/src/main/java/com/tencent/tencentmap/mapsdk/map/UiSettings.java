// Stand-in for the Tencent map SDK's UiSettings (map renderer, cannot run here): settings have no effect.
package com.tencent.tencentmap.mapsdk.map;

public class UiSettings {

    public void setLogoPosition(int position) {
    }

    public void setScaleViewPosition(int position) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
