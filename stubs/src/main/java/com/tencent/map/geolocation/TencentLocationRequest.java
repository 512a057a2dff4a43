// Stand-in for the Tencent location SDK's request (location device).
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    /** Time between fixes, as the real request's default. */
    static final long INTERVAL_MS = 10000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }
}
