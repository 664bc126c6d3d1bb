/*
 * Draws a driving route on a 2D map with a caller-chosen line color and width, and with resource
 * icons for the start and end markers. The overridden getters return whatever setView last stored,
 * and both are 0 until it runs.
 */
package com.beldero.brirenex.velrilor;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.zuoye.app.R;

public class CustomRouteOvelay extends DrivingRouteOverlay {
	public int color;
	public float lineWidth;
	public CustomRouteOvelay(Context context, AMap aMap, DrivePath path,
			LatLonPoint start, LatLonPoint end) {
		super(context, aMap, path, start, end);
	}

	@Override
	protected float getBuslineWidth() {
		return lineWidth;
	}

	@Override
	protected int getDriveColor() {
		return color;
	}

	@Override
	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_end);
	}

	@Override
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.fromResource(R.drawable.icon_nav_start);
	}
	/**
	 * Both values feed the getters that override the base class's route color and line width.
	 */
	public void setView(int color, float width)
	{
		this.color = color;
		this.lineWidth = width;
	}
}
