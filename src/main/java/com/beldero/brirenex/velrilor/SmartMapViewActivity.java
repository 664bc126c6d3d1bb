/*
 * Shows a fixed location from the intent as a marker titled with its address, converting BD_09
 * input to GCJ-02 first. The Up button reports the shown point and address through
 * Cocos2dxActivity.TouchMapPoint before closing, and the my-location view re-centres the camera on
 * it.
 */
package com.beldero.brirenex.velrilor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zuoye.app.R;

import org.BrireNex.lib.Cocos2dxActivity;

public class SmartMapViewActivity extends Activity implements AMap.OnMapClickListener,
		 View.OnClickListener {
	private static String TAG = "SUNMAP";

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private double lat;
	private double lon;
	private String mLoction;
	private String mGeoType;
	private LatLng touchPoint;
	
	// Converts BD-09 coordinates to GCJ-02
	static LatLng  marsCoords(LatLng tempPoint) {
		double x_pi = 52.35987755982988;
		double x = tempPoint.longitude - 0.0065, y = tempPoint.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double tempLat = z * Math.sin(theta); 
		double tempLon = z * Math.cos(theta);
		return new LatLng(tempLat, tempLon);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicmap_normalactivity);


		mapView = findViewById(R.id.map);
		// MapView needs the activity's lifecycle forwarded; onResume, onPause and onDestroy below
		// each pass their call on as well.
		mapView.onCreate(savedInstanceState);

		
		aMap = mapView.getMap();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);

		aMap.setOnMapClickListener(this);

		Intent intent = getIntent();
		lat = intent.getDoubleExtra("lat", 0.0d);
		lon = intent.getDoubleExtra("lon", 0.0d);
		// Zoom defaults to 17 when the caller sends none and is applied only together with the
		// camera move below.
		int zoomlevel = intent.getIntExtra("zoomlevel", 17);
		mLoction = intent.getStringExtra("loc");
		mGeoType = intent.getStringExtra("geotype");

		touchPoint = new LatLng(lat, lon);

		// geotype is dereferenced directly, so the intent must carry it; only BD_09 in any case
		// triggers conversion.
		if (mGeoType.equalsIgnoreCase("BD_09")){
			touchPoint = marsCoords(touchPoint);
			lat = touchPoint.latitude;
			lon = touchPoint.longitude;
		}

		setTitle("位置");
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(touchPoint);
		markerOption.visible(true);
		markerOption.draggable(false);
		// The address becomes the marker title here, not the snippet as in the trim view, and the
		// info window is opened right away.
		markerOption.title(mLoction);

		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_point));
		marker = aMap.addMarker(markerOption);
		marker.showInfoWindow();

		Log.d(TAG, "lat = " + lat + " lon = " + lon + " loc = " + mLoction);

		// Both coordinates must be non-zero, because 0.0 is what getDoubleExtra returns for a
		// missing extra.
		if (lat != 0.0 && lon != 0.0) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(touchPoint));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomlevel));
		}
		ImageView  returns = findViewById(R.id.myLocation);
		returns.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean  bRet = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Reports the displayed point unchanged, since this view offers no way to move it.
			Cocos2dxActivity.TouchMapPoint((float)lat, (float)lon, mLoction);
			finish();
			break;
		default:
			bRet = false;
			break;
		}
		
		return  bRet;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}


	@Override
	public void onMapClick(LatLng point) {
		// Tapping the map only hides the info window; the my-location view shows it again.
		if (marker.isInfoWindowShown()){
			marker.hideInfoWindow();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.myLocation:
				if (touchPoint != null) {
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(touchPoint));
					marker.showInfoWindow();
				}
				break;
		}
	}
}
