/*
 * Feeds plug-in requests to PluginSchulder the way the engine does, and reads each answer back
 * from the pushPluginResult line in EngineLog. A request is URL-encoded JSON whose model picks the
 * handler and whose action picks what it does. An answer is URL-encoded JSON with a status, 0 for
 * success and 1 for an error, plus either data or a numbered error. The tests cover dispatch
 * errors, the Bluetooth beacon scan with its enable request, dialogs and timing, and the chat
 * handler that stores a token and opens conversation screens.
 */
package com.velrilor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import com.beldero.brirenex.velrilor.SmartApplication;
import com.beldero.brirenex.velrilor.SmartClientActivity;

import io.rong.fast.activity.ConversationActivity;
import io.rong.fast.activity.ConversationListActivity;
import io.rong.fast.activity.SubConversationListActivtiy;

import org.BrireNex.lib.EngineLog;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Plug-in requests, the beacon scan and chat. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private Application app;
    private Activity main;
    /**
     * Counts requests so each gets its own id, r1, r2 and so on, which the answer line repeats.
     */
    private int requests;

    @Before
    public void startMainScreen() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(SmartClientActivity.class).setup().get();
    }

    /** Runs a request as the engine does, on a thread without a looper; returns its id. */
    private String go(String json) throws Exception {
        final String id = "r" + ++requests;
        // The JSON is URL-encoded before it is handed over, as the engine sends it.
        final PluginSchulder schulder = new PluginSchulder(id, URLEncoder.encode(json, "UTF-8"));
        Thread thread = new Thread(schulder::go);
        thread.start();
        // Joining and then idling the main looper runs whatever the request posted to the UI
        // thread before the test looks.
        thread.join();
        ShadowLooper.idleMainLooper();
        return id;
    }

    private JSONObject result(String id) throws Exception {
        String line = EngineLog.await("pushPluginResult(" + id + ", ");
        // The answer is the URL-encoded text between the first and the last comma-space of the
        // line, so for pushPluginResult(r1, X, Y) it is X.
        return new JSONObject(URLDecoder.decode(line.substring(line.indexOf(", ") + 2, line.lastIndexOf(", ")), "UTF-8"));
    }

    private void assertError(String id, String error) throws Exception {
        JSONObject result = result(id);
        assertEquals(error, result.getString("error"));
        // Every error answer has status 1.
        assertEquals(1, result.getInt("status"));
    }

    @Test
    public void requestsAreDispatchedByModelWithNumberedErrors() throws Exception {
        // An unknown model gives error 2, a missing model field gives 1, and a chat request
        // without its title gives 6 with the JSONException text.
        assertError(go("{\"model\":\"nfc\"}"), "2: 不支持该功能:nfc");
        assertError(go("{\"action\":\"find\"}"), "1:No value for model");
        assertError(go("{\"model\":\"rongim\",\"action\":\"pchat\",\"token\":\"u1\"}"),
                "6:org.json.JSONException: No value for title");
    }

    private BluetoothAdapter bluetooth(boolean enabled) {
        // Grants both Bluetooth permissions and sets the default adapter on or off.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    private static void see(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Hands the result to every callback registered with the LE scanner, looping over a copy
        // of the list.
        for (ScanCallback callback : new ArrayList<ScanCallback>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        }
    }

    @Test
    public void beaconScanAnswersTheMacsOfBrtBeaconsAfterFiveSeconds() throws Exception {
        BluetoothAdapter adapter = bluetooth(true);
        // time is 2, yet the answer comes only after five seconds: there is none by 4950 ms and
        // one by 5050 ms.
        String id = go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":2}");
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog stays up while the scan runs.
        assertTrue(loading.isShowing());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Only the BrtBeacon device is kept; Speaker is dropped and the repeated address is listed
        // once.
        see(adapter, "AA:BB:CC:DD:EE:01", "BrtBeacon-7");
        see(adapter, "AA:BB:CC:DD:EE:02", "Speaker");
        see(adapter, "AA:BB:CC:DD:EE:01", "BrtBeacon-7");
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(EngineLog.lines().toString().contains("pushPluginResult(" + id));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        JSONObject result = result(id);
        assertEquals("[\"AA:BB:CC:DD:EE:01\"]", result.getJSONArray("data").toString());
        assertEquals(0, result.getInt("status"));
        assertFalse(loading.isShowing());
        // Finishing closes the dialog and unregisters the scan callback.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Two scans started 1 s apart each answer five seconds after their own start, the first by
        // 5.1 s and the second by 6.1 s.
        String first = go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":5}");
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        String second = go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":5}");
        ShadowLooper.idleMainLooper(4100, TimeUnit.MILLISECONDS);
        assertEquals(0, result(first).getInt("status"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(0, result(second).getInt("status"));
    }

    @Test
    public void beaconScanAsksToTurnBluetoothOnAndFailsWithoutAdapterOrPermission() throws Exception {
        bluetooth(false);
        // With the adapter off, the request starts the system enable prompt for a result, and
        // cancelling that prompt answers 蓝牙未开启.
        String refused = go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":5}");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertError(refused, "蓝牙未开启");

        go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":5}");
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        bluetooth(true);
        // Turning Bluetooth on and accepting lets the scan go ahead, as the loading dialog shows.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Without a Bluetooth adapter the request fails at once; support is restored afterwards
        // for later tests.
        assertError(go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":5}"), "该设备没有蓝牙功能");
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // With permissions denied the app shows a dialog, and its negative button ends the request
        // with the permission-refused error.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        String id = go("{\"model\":\"bright-beacon-plus\",\"action\":\"find\",\"time\":5}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertError(id, "获取蓝牙权限被拒绝");
    }

    @Test
    public void chatKeepsTheTokenConnectsOnceAndOpensTheChatScreens() throws Exception {
        // The same token is sent twice; it is stored URL-encoded, with a b becoming a+b, and only
        // one connect line is logged.
        go("{\"model\":\"rongim\",\"action\":\"token\",\"token\":\"a b\"}");
        go("{\"model\":\"rongim\",\"action\":\"token\",\"token\":\"a b\"}");
        assertEquals("a+b", SmartApplication.prefernces.getString(SmartApplication.RONGIM_TOKEN, ""));
        assertEquals(1, ShadowLog.getLogsForTag("VT_RongCloudApplication").size());

        go("{\"model\":\"rongim\",\"action\":\"gchat\",\"token\":\"g9\",\"title\":\"三年二班\"}");
        Intent chat = shadowOf(app).getNextStartedActivity();
        // gchat opens the conversation screen for the group id passed as token, titled with title.
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertEquals("g9", chat.getStringExtra("targetId"));
        assertEquals("三年二班", Robolectric.buildActivity(ConversationActivity.class, chat).setup().get().getTitle().toString());

        // chatlist opens the conversation list, and the sub-list screen is only checked to start.
        go("{\"model\":\"rongim\",\"action\":\"chatlist\"}");
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), app.getPackageManager().resolveActivity(list, 0).activityInfo.name);
        Robolectric.buildActivity(SubConversationListActivtiy.class).setup();
    }
}
