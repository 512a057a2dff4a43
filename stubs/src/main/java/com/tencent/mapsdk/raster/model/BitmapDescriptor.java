// Stand-in for the Tencent map SDK's BitmapDescriptor (a marker icon; nothing is drawn here).
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {
}
