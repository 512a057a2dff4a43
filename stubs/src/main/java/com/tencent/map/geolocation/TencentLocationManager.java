// Stand-in for the Tencent location SDK's manager (location device, cannot run here).
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Delivers fixes on the main thread: the first at once (posted), then one every
 * {@link TencentLocationRequest#INTERVAL_MS} ms until removeUpdates. Each fix reads the static
 * settings below at the time it is delivered.
 */
public class TencentLocationManager {

    /** The device position (setting). */
    public static volatile double latitude = 39.908722;
    public static volatile double longitude = 116.397499;
    /** Address of the position; null means "lat,lng" made from the coordinates. */
    public static volatile String address = null;
    /** Place name; null is delivered as "". */
    public static volatile String name = "";

    private static TencentLocationManager instance;

    private final Map<TencentLocationListener, Delivery> updates = new HashMap<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public synchronized int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        Delivery delivery = new Delivery(listener);
        updates.put(listener, delivery);
        delivery.handler.post(delivery);
        return 0;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        Delivery delivery = updates.remove(listener);
        if (delivery != null) {
            delivery.handler.removeCallbacks(delivery);
        }
    }

    private class Delivery implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final TencentLocationListener listener;

        Delivery(TencentLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            synchronized (TencentLocationManager.this) {
                if (updates.get(listener) != this) return;
                handler.postDelayed(this, TencentLocationRequest.INTERVAL_MS);
            }
            listener.onLocationChanged(currentFix(), 0, "");
        }
    }

    private static TencentLocation currentFix() {
        double lat = latitude;
        double lng = longitude;
        String addr = address != null ? address : String.format(Locale.US, "%.6f,%.6f", lat, lng);
        return new TencentLocation(lat, lng, addr, name == null ? "" : name);
    }
}
