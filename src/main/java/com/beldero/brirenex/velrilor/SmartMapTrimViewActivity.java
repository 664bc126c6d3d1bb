/*
 * Lets the user fine-tune a location by panning the map under a marker held at the screen centre,
 * then hands the chosen point and its address back through Cocos2dxActivity.TouchMapPoint.
 * onCreate places the marker at the intent's point, converting BD_09 input first. Once the window
 * has focus, each finished camera move starts an asynchronous reverse geocode of the new centre,
 * and onRegeocodeSearched writes the address into the marker snippet. The snippet also serves as
 * status: the done item refuses the pending and failure texts. mViewCanLoction gates the camera
 * callback, and mSingleTaskReturn lets onDestroy report the starting point only when no other exit
 * has reported.
 */
package com.beldero.brirenex.velrilor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zuoye.app.R;

import org.BrireNex.lib.Cocos2dxActivity;

public class SmartMapTrimViewActivity extends Activity implements AMap.OnMapClickListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener, View.OnClickListener {
	private static String TAG = "NEILTRIMMAP";
	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	/**
	 * lat and lon keep the starting point, already in GCJ-02 if the intent was BD_09; home, back
	 * and onDestroy report these, while touchPoint follows the picked centre.
	 */
	private double lat;
	private double lon;
	private String mLoction;
	private String mGeoType;
	/**
	 * Current pick: set from the intent, replaced by each geocoded camera target, and reset to
	 * lat/lon by the my-location view; the done item reports it.
	 */
	private LatLng  touchPoint;
	/**
	 * Camera-callback mode: 0 ignores finished moves until the window first gets focus, 1 marks
	 * the next finished move as the my-location return and restores the original snippet, 2
	 * reverse-geocodes each finished move.
	 */
	private int mViewCanLoction = 0;
	/**
	 * Point of the latest reverse geocode request, which onRegeocodeSearched compares answers
	 * against; the initial value is replaced before any request is sent.
	 */
	private LatLonPoint latLonPoint = new LatLonPoint(40.003662, 116.465271);
	/**
	 * Stays true until home, back or the done item has reported a result; onDestroy then reports
	 * the starting point itself, so leaving another way still sends one answer.
	 */
	private boolean  mSingleTaskReturn = true;

	// Converts BD-09 coordinates to GCJ-02
	private LatLng marsCoords(LatLng tempPoint) {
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
		mapView.onCreate(savedInstanceState);

		aMap = mapView.getMap();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);

		Intent intent = getIntent();
		lat = intent.getDoubleExtra("lat", 0.0d);
		lon = intent.getDoubleExtra("lon", 0.0d);
		mLoction = intent.getStringExtra("loc");
		mGeoType = intent.getStringExtra("geotype");

		touchPoint = new LatLng(lat, lon);
		// geotype is dereferenced without a null check, so callers must supply it; any value other
		// than BD_09 (case-insensitive) is used unconverted.
		if (mGeoType.equalsIgnoreCase("BD_09")) {
			touchPoint = marsCoords(touchPoint);
			lat = touchPoint.latitude;
			lon = touchPoint.longitude;
		}

		setTitle("位置微调");
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(touchPoint);
		markerOption.visible(true);
		markerOption.draggable(false);
		markerOption.title("位置信息");
		markerOption.snippet(mLoction);

		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_point));
		marker = aMap.addMarker(markerOption);


		Log.d(TAG, "lat = " + lat + " lon = " + lon + " loc = " + mLoction);

		// 0.0 is getDoubleExtra's default for a missing extra, so the camera moves only when both
		// coordinates are non-zero; e.g. lat 0.0 with lon 116.4 leaves the default camera.
		if (lat != 0.0 && lon != 0.0) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(touchPoint));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
		}

		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);

		ImageView returns = findViewById(R.id.myLocation);
		returns.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// Runs on every focus change and switches on geocoding of finished camera moves. Placing
		// the marker by pixels at the content view's centre ties it to the screen, so the camera
		// target is the point it marks.
		mViewCanLoction = 2;

		View  v = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
		marker.setPositionByPixels(v.getWidth()/2, v.getHeight()/2);
		marker.showInfoWindow();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mapdone, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				mSingleTaskReturn = false;
				// Cancelling reports the starting point and the intent's address, not the current
				// pick.
				Cocos2dxActivity.TouchMapPoint((float)lat, (float)lon, mLoction);
				finish();
				break;
			case R.id.map_done:
				// The snippet is the only record of geocode status, so the pending and failure
				// texts block the result; any other snippet is taken as the address of touchPoint.
				if (marker.getSnippet().equalsIgnoreCase("正在定位")) {
					Toast.makeText(this, "定位还未完成，请稍等", Toast.LENGTH_SHORT).show();
				} else if (marker.getSnippet().equalsIgnoreCase("定位失败")) {
					Toast.makeText(this, "不能使用定位失败的坐标", Toast.LENGTH_SHORT).show();
				} else {
					mSingleTaskReturn = false;
					Cocos2dxActivity.TouchMapPoint((float) touchPoint.latitude, (float) touchPoint.longitude, marker.getSnippet());
					finish();
				}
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
		if (mSingleTaskReturn == true) {
			Cocos2dxActivity.TouchMapPoint((float) lat, (float) lon, mLoction);
		}

		super.onDestroy();
		mapView.onDestroy();
	}

	public void onMapClick(LatLng point) {
		if (marker.isInfoWindowShown()){
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A late answer for an earlier centre is dropped, so it cannot overwrite the current one.
		if (result != null && result.getRegeocodeQuery() != null
				&& !result.getRegeocodeQuery().getPoint().equals(latLonPoint)) {
			return;
		}
		// Only CODE_AMAP_SUCCESS with a non-null formatted address counts as success. Anything else sets
		// the failure text, which the done item refuses.
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null
				&& result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			marker.setSnippet(result.getRegeocodeAddress().getFormatAddress());
			marker.showInfoWindow();
		} else {
			marker.setSnippet("定位失败");
			marker.showInfoWindow();
		}
	}

	@Override
	public void onBackPressed() {
		mSingleTaskReturn = false;
		Cocos2dxActivity.TouchMapPoint((float) lat, (float) lon, mLoction);
		super.onBackPressed();
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Example: after the my-location view sets 1, the end of its camera animation lands here,
		// restores the intent's address without a request and switches back to 2, so the next pan
		// geocodes again.
		if (mViewCanLoction != 0) {
			if (mViewCanLoction == 1) {
				marker.setSnippet(mLoction);
				marker.showInfoWindow();
				mViewCanLoction = 2;
			} else {
				marker.setSnippet("正在定位");
				marker.showInfoWindow();

				GeocodeSearch geocoderSearch = new GeocodeSearch(this);
				LatLng target = cameraPosition.target;
				// touchPoint and latLonPoint both take the new target, so the done item and the
				// staleness check refer to the same centre; 200 is the search radius passed to the
				// query.
				latLonPoint = new LatLonPoint(target.latitude, target.longitude);
				touchPoint = new LatLng(target.latitude, target.longitude);
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
				geocoderSearch.setOnGeocodeSearchListener(this);
				geocoderSearch.getFromLocationAsyn(query);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myLocation:
				// Mode 1 makes the finished animation restore the original address instead of
				// geocoding, and touchPoint goes back to lat/lon so the done item would report the
				// start.
				mViewCanLoction = 1;
				touchPoint = new LatLng(lat, lon);
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(touchPoint));
				break;
		}
	}
}
