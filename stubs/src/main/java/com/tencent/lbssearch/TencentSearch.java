// Stand-in for the Tencent location search service (reverse geocoder, an outside web service).
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import java.util.Locale;

/**
 * geo2address answers once, later, on the main thread. The address is made from the coordinates
 * it was given ("lat,lng", six decimals); without a location it calls onFailure.
 */
public class TencentSearch {

    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, final HttpResponseListener listener) {
        final Location location = param == null ? null : param.getLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (location == null) {
                    listener.onFailure(310, "location is missing", null);
                    return;
                }
                Geo2AddressResultObject result = new Geo2AddressResultObject();
                result.result = new Geo2AddressResultObject.ReverseAddressResult();
                result.result.address = String.format(Locale.US, "%.6f,%.6f",
                        location.getLat(), location.getLng());
                listener.onSuccess(200, result);
            }
        });
    }
}
