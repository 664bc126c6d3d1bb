/*
 * Checks the three map screens against the intents that start them: the plain map view, the
 * fine-tune screen that lets the user drag the map to a new point, and the drive-route screen.
 * Each test builds one screen from an Intent and drives it through its menu, buttons or map-search
 * callbacks. It then reads markers, camera and toasts, and, when a point is handed back, the
 * TouchMapPoint line awaited from EngineLog. The launcher screen is built before every test.
 */
package com.beldero.brirenex.velrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.zuoye.app.R;

import org.BrireNex.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Map view, map fine-tune and route map. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void startMainScreen() {
        // The screen is built and started, but its controller is not kept.
        Robolectric.buildActivity(SmartClientActivity.class).setup();
    }

    /**
     * Finds the map view by id in the given screen, so a test reads the same map that screen drew
     * its markers and camera on.
     */
    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /**
     * Every test starts at 39.915, 116.404 with the label 天安门; geotype names the coordinate system
     * of that pair and so decides whether the screen converts it.
     */
    private static Intent point(String geoType) {
        return new Intent().putExtra("lat", 39.915).putExtra("lon", 116.404).putExtra("loc", "天安门").putExtra("geotype", geoType);
    }

    @Test
    public void mapViewMarksTheConvertedPointAndUpReportsIt() {
        // With BD_09 the marker lands at 39.9087 rather than 39.915, so the screen converted the
        // point before marking it; the 1e-4 tolerance absorbs rounding.
        SmartMapViewActivity activity = Robolectric.buildActivity(SmartMapViewActivity.class, point("BD_09")).setup().get();
        assertEquals(39.9087, map(activity).getMapScreenMarkers().get(0).getPosition().latitude, 1e-4);
        // Up hands back the marked, converted point with the original label and closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals("TouchMapPoint(39.9087, 116.398, 天安门)", EngineLog.await("TouchMapPoint"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationButtonRecentersTheMap() {
        SmartMapViewActivity activity = Robolectric.buildActivity(SmartMapViewActivity.class, point("GCJ_02")).setup().get();
        // Moves the camera to 30, 120 first, so that a return to the start point can be seen.
        map(activity).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.0, 120.0)));
        activity.findViewById(R.id.myLocation).performClick();
        // Two seconds of main-looper time let the recentre run before the camera is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // GCJ_02 input is not converted, so the camera goes back to exactly 39.915, 116.404.
        assertEquals(39.915, map(activity).getCameraPosition().target.latitude, 1e-4);
        assertEquals(116.404, map(activity).getCameraPosition().target.longitude, 1e-4);
    }

    @Test
    public void fineTuneReturnsTheNewPointAndAddressOnlyOnceGeocoded() {
        SmartMapTrimViewActivity activity = Robolectric.buildActivity(SmartMapTrimViewActivity.class, point("GCJ_02")).setup().get();
        activity.onWindowFocusChanged(true);
        // Stands for the user dragging the map to 39.92, 116.41; the new centre has no address
        // yet.
        activity.onCameraChangeFinish(new CameraPosition(new LatLng(39.92, 116.41), 17, 0, 0));
        // Done before any geocode answer only shows the wait toast and keeps the screen open.
        shadowOf(activity).clickMenuItem(R.id.map_done);
        assertEquals("定位还未完成，请稍等", ShadowToast.getTextOfLatestToast());
        // A null result with status 1804 marks the geocode as failed, and Done then refuses the
        // point with a second toast.
        activity.onRegeocodeSearched(null, 1804);
        shadowOf(activity).clickMenuItem(R.id.map_done);
        assertEquals("不能使用定位失败的坐标", ShadowToast.getTextOfLatestToast());

        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("北京市东城区");
        // A result with status 1000 and an address lets Done return the dragged point, with that
        // address in place of the first label.
        activity.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        shadowOf(activity).clickMenuItem(R.id.map_done);
        assertEquals("TouchMapPoint(39.92, 116.41, 北京市东城区)", EngineLog.await("TouchMapPoint"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fineTuneBackReturnsTheOriginalPoint() {
        SmartMapTrimViewActivity activity = Robolectric.buildActivity(SmartMapTrimViewActivity.class, point("GCJ_02")).setup().get();
        // Back without a drag returns the starting point and label as given.
        activity.onBackPressed();
        assertEquals("TouchMapPoint(39.915, 116.404, 天安门)", EngineLog.await("TouchMapPoint"));
    }

    @Test
    public void routeIsDrawnInTheGivenColourAndWidthAndAFailureIsShown() {
        // The route screen takes the start and end points, their coordinate system, and the colour
        // and width of the line it draws.
        Intent intent = new Intent().putExtra("startlat", 39.90).putExtra("startlon", 116.39).putExtra("endlat", 39.99)
                .putExtra("endlon", 116.48).putExtra("geotype", "GCJ_02").putExtra("color", Color.RED).putExtra("width", 12f);
        SmartMapRouteViewActivity activity = Robolectric.buildActivity(SmartMapRouteViewActivity.class, intent).setup().get();
        // A null result with a status other than 1000 shows that status in the failure toast.
        activity.onDriveRouteSearched(null, 1804);
        assertEquals("路线规划失败: 1804", ShadowToast.getTextOfLatestToast());

        // One path with one step, whose polyline runs from the start through 39.95, 116.43 to the
        // end.
        DriveStep step = new DriveStep();
        step.setPolyline(Arrays.asList(new LatLonPoint(39.90, 116.39), new LatLonPoint(39.95, 116.43), new LatLonPoint(39.99, 116.48)));
        DrivePath path = new DrivePath();
        path.setSteps(Collections.singletonList(step));
        DriveRouteResult result = new DriveRouteResult();
        result.setPaths(Collections.singletonList(path));
        result.setStartPos(new LatLonPoint(39.90, 116.39));
        result.setTargetPos(new LatLonPoint(39.99, 116.48));
        activity.onDriveRouteSearched(result, 1000);
        // Colour and width reach the route overlay unchanged from the intent.
        assertEquals(Color.RED, activity.mRouteOverlay.color);
        assertEquals(12f, activity.mRouteOverlay.lineWidth, 0f);
        // The start, the end and the step's node.
        assertEquals(3, map(activity).getMapScreenMarkers().size());
    }
}
