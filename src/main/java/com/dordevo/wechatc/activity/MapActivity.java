/*
 * Shows a map centred on coordinates passed in by the caller with a draggable marker, and lets the
 * user send the marker's position as a chat location. Sending reverse-geocodes the marker's
 * position; on success a confirmation dialog builds the same link and MsgBean extras as
 * LocationActivity and finishes with RESULT_OK. The reset icon re-centres the map and moves the
 * marker back to the start point.
 */
package com.dordevo.wechatc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.bean.MsgBean;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

public class MapActivity extends com.tencent.tencentmap.mapsdk.map.MapActivity implements View.OnClickListener {
    private MapView mapView;
    private Button bt_map_send;
    private ImageView iv_map;
    /**
     * Start position from the intent, 0,0 when the extras are missing; kept so the reset icon can
     * return to it.
     */
    private LatLng latLng;
    private double latitude;
    private double longitude;
    private Marker marker;
    private String IMAGE_PATH = "http://img.sample-host.example/20171122/20171122143158963.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        latLng = new LatLng(latitude, longitude);

        mapView = (MapView) findViewById(R.id.mapview);
        bt_map_send = (Button) findViewById(R.id.bt_map_send);
        iv_map = (ImageView) findViewById(R.id.iv_map);

        bt_map_send.setOnClickListener(this);
        iv_map.setOnClickListener(this);

        // The map is centred before the marker is added, so both use the same latLng.
        setTencentMap();
        setMarker();
    }

    private void setTencentMap() {
        TencentMap tencentMap = mapView.getMap();
        tencentMap.setCenter(latLng);
        tencentMap.setZoom(18);
    }

    private void setMarker() {
        // Draggable, so the marker's position can differ from latLng; the send button reads the
        // marker rather than the start point.
        marker = mapView.addMarker(new MarkerOptions().position(latLng).title("当前位置").
                anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker()).draggable(true));
        marker.showInfoWindow();
    }

    private void setting() {
        UiSettings uiSettings = mapView.getUiSettings();
// 设置 Logo 位置
        uiSettings.setLogoPosition(4);

// 设置比例尺位置
        uiSettings.setScaleViewPosition(2);

// 启用缩放手势
        uiSettings.setZoomGesturesEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_map_send:
                // Reads the marker's current, possibly dragged, position; the float casts also set
                // the precision written into the geocoder link.
                LatLng position = marker.getPosition();
                getAddress((float) position.getLatitude(), (float) position.getLongitude());
                break;
            case R.id.iv_map:
                setTencentMap();
                // Resets both view and marker to the coordinates received from LocationActivity.
                marker.setPosition(latLng);
                break;
        }
    }

    /**
     * Looks up an address for the given point; the dialog appears only on success, and a failed
     * lookup only shows a short message.
     */
    private void getAddress(final float latitude, final float longitude) {
        Geo2AddressParam param = new Geo2AddressParam().location(new Location().lat(latitude).lng(longitude));
        TencentSearch search = new TencentSearch(this);
        // The dialog appears only on success. A failed lookup shows a short message.
        search.geo2address(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int i, BaseObject baseObject) {
                Geo2AddressResultObject result = (Geo2AddressResultObject) baseObject;
                String address = result.result.address;
                // The address fills both the title and the description, and the content is a
                // geocoder URI carrying the same coordinates.
                sendDialog(address, address, "http://apis.map.qq.com/uri/v1/geocoder?coord=" + latitude + "," + longitude);
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                Toast.makeText(MapActivity.this, "获取地址失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Builds the result exactly like LocationActivity.sendDialog, e.g. title "Road 1" and content
     * "U" give "a(U)[Road 1]".
     */
    private void sendDialog(final String title, final String desc, final String content) {
        new AlertDialog.Builder(this).setTitle("发送位置").setMessage(title).
                setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MsgBean msgBean = new MsgBean();
                msgBean.ad_chatting_time = System.currentTimeMillis() / 1000;
                msgBean.ad_chatting_sate = 6;
                msgBean.ad_chatting_issend = 1;
                msgBean.ad_chatting_content = "a(" + content + ")[" + title + "]";
                // The image field is always the fixed IMAGE_PATH, since a map position has no
                // picture of its own.
                String link = title + "|" +
                        IMAGE_PATH + "|" +
                        content + "|" +
                        desc;
                Intent intent = new Intent();
                intent.putExtra("link", link);
                intent.putExtra("msgBean", msgBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        }).create().show();
    }
}
