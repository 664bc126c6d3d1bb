/*
 * Shows a map and a driving route between two points taken from the launching intent. onCreate
 * reads the points and converts them with SmartMapViewActivity.marsCoords when the intent marks
 * them BD_09, then starts an asynchronous drive search. onDriveRouteSearched then builds a
 * CustomRouteOvelay from the first path, styled by the intent's colour and width, or shows a toast
 * with the error code. The map view gets the activity's create, pause, resume and destroy calls.
 */
package com.beldero.brirenex.velrilor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.zuoye.app.R;

/**
 * Route screen: asks for a driving route between the start and end points of its intent and draws
 * the first path in the colour and width the intent gives.
 */
public class SmartMapRouteViewActivity extends Activity implements RouteSearch.OnRouteSearchListener {
	private MapView mapView;
	private AMap aMap;
	private int mColor;
	private float mWidth;
	CustomRouteOvelay mRouteOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basicmap_normalactivity);

		mapView = findViewById(R.id.map);
		// MapView must receive onCreate before its map is used; the later lifecycle calls are
		// forwarded below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.myLocation).setVisibility(View.GONE);
		setTitle("路线");

		Intent intent = getIntent();
		// Missing extras fall back to 0.0, so a launch without coordinates searches from and to
		// latitude 0, longitude 0.
		LatLng start = new LatLng(intent.getDoubleExtra("startlat", 0.0d), intent.getDoubleExtra("startlon", 0.0d));
		LatLng end = new LatLng(intent.getDoubleExtra("endlat", 0.0d), intent.getDoubleExtra("endlon", 0.0d));
		if ("BD_09".equalsIgnoreCase(intent.getStringExtra("geotype"))) {
			start = SmartMapViewActivity.marsCoords(start);
			end = SmartMapViewActivity.marsCoords(end);
		}
		mColor = intent.getIntExtra("color", Color.BLUE);
		mWidth = intent.getFloatExtra("width", 10f);

		RouteSearch routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(start.latitude, start.longitude), new LatLonPoint(end.latitude, end.longitude));
		routeSearch.calculateDriveRouteAsyn(
				new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, ""));
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Only a success code with at least one path draws anything, and the first path is used
		// even when several come back.
		if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPaths() != null && result.getPaths().size() > 0) {
			mRouteOverlay = new CustomRouteOvelay(this, aMap, result.getPaths().get(0),
					result.getStartPos(), result.getTargetPos());
			mRouteOverlay.setView(mColor, mWidth);
			mRouteOverlay.addToMap();
			mRouteOverlay.zoomToSpan();
		} else {
			Toast.makeText(this, "路线规划失败: " + rCode, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only a drive search is started, so the other result callbacks stay empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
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
}
