// Stand-in for the Tencent map SDK's MapActivity (map renderer, cannot run here): a plain Activity.
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
