/*
 * Hosts the native engine view and handles push-notification taps and the completion of one
 * tracked download. On the first creation in the process it covers the frame with a welcome image
 * for two seconds, then removes it and replays any push carried in the launching intent; later
 * pushes arrive through onNewIntent. A receiver registered in onCreate and unregistered in
 * onDestroy watches for download completion. When the completed id matches mDownloadId, it opens
 * the package installer on the downloaded file.
 */
package com.beldero.brirenex.velrilor;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zuoye.app.R;

import java.io.File;

import org.BrireNex.lib.AndroidNativeTool;
import org.BrireNex.lib.Cocos2dxActivity;
import org.BrireNex.lib.Cocos2dxGLSurfaceView;
import org.BrireNex.lib.VTBuglyLog;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartClientActivity extends Cocos2dxActivity {
    public static final String TAG = "SmartClientActivity";
    /**
     * Included in the receiver's filter, but onReceive acts only on download completion.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "io.yunba.msg_received_action";
    /**
     * Sent as the action field of the JSON handed to the native side for a type 2 push.
     */
    public static final int NOTIFICATION_CALLBACK = 4;
    private CompleteReceiver completeReceiver;
    private ImageView mWelComeView;
    /**
     * Id of the download whose completion triggers installation; it is reset to 0 once handled.
     */
    public static long mDownloadId = 0;
    /**
     * Static, so the welcome image shows only on the first activity creation in the process; the
     * delayed runnable clears it.
     */
    public static boolean isFirst = true;

    static {
        System.loadLibrary("BrireNex_cpp");
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        VTBuglyLog.d(TAG, "onCreate....");
        completeReceiver = new CompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        filter.addCategory(getPackageName());
        registerReceiver(completeReceiver, filter);

        // If frame is null, the image is not shown and isFirst stays true, so the launching
        // intent's push is not replayed on this path.
        if (isFirst) {
            mWelComeView = new ImageView(this);
            mWelComeView.setImageResource( R.drawable.welcomepic);
            mWelComeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (frame != null) {
                frame.addView(mWelComeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.removeView(mWelComeView);
                        mWelComeView = null;
                        isFirst = false;
                        // A notification tap that starts the app carries the push in the intent.
                        Bundle extras = getIntent().getExtras();
                        if(extras != null){
                            int type = extras.getInt("type", -1);
                            String params = extras.getString("params");
                            // When no type extra is present, type arrives as -1, which
                            // openPushEvent ignores.
                            openPushEvent(type, params);
                        }
                    }
                }, 2000);
            }
        }
    }

    // Handles a push notification: type 1 opens a URL, type 2 forwards the content to the native side.
    void openPushEvent(int type, String params){
        VTBuglyLog.d(TAG, "type = " + type + " params=" + params);
        // A null or empty params skips both cases; each action is posted through mHandler after a
        // short delay rather than run inline.
        if (type == 1 && !DemoUtil.isEmpty(params)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidNativeTool.browserOpenURL(params);
                }
            }, 300);
        } else if (type == 2 && !DemoUtil.isEmpty(params)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example payload:
                    // {"type":"gesturepassword","action":4,"content":params,"id":""}, passed to
                    // the native side as a string.
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("type", "gesturepassword");
                        jo.put("action", NOTIFICATION_CALLBACK);
                        jo.put("content", params);
                        jo.put("id", "");
                        callUniteFuncFromJni2(jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        VTBuglyLog.e("SmartClientActivity", "error new JSONOBJECT in NOTIFICAITON CALLBACK");
                    }
                }
            }, 50);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Opens url in whatever activity handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public void browseWebpage(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VTBuglyLog.d(TAG, "onNewIntent....");
        // Handles pushes that arrive while the activity already exists, reading the same extras as
        // the welcome-delay path.
        if(intent != null)
        {
            int type = intent.getIntExtra("type", -1);
            String params = intent.getStringExtra("params");
            openPushEvent(type, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tell an installed SmartGps that this window has come to the front.
        if (mSmartGpsInstalled) {
            Intent intent = new Intent("android.intent.action.SmartGps.Start");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(completeReceiver);
    }


    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_LOCAL_FILENAME = "local_filename";

    //广播监听下载的各个状态
    class CompleteReceiver extends BroadcastReceiver {

        /**
         * Queries DownloadManager for the single row of downloadID and returns column s, or null
         * when no row exists; the cursor is closed in every case.
         */
        private String getString(long downloadID, String s){
            String value = null;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadID);
            Cursor cursor = null;
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                cursor = downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    value =  cursor.getString(cursor.getColumnIndex(s));
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return value;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            VTBuglyLog.d(TAG, " receiver intent.action = " + intent.getAction() + " " + intent.getDataString());

            // Any other action, including MESSAGE_RECEIVED_ACTION, has no effect.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                //查询下载完毕的apk的下载ID
                final long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Completions of other downloads are ignored.
                if(completeDownloadId == mDownloadId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String columnName = COLUMN_LOCAL_URI;
                            // From API 11 the local file path column is read; below that, the
                            // local URI column is read.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                columnName = COLUMN_LOCAL_FILENAME;
                            String fileName = getString(completeDownloadId, columnName);
                            Log.e(TAG, "onReceive ... fileName = " + fileName);
                            // A download that failed or was removed has no file to install.
                            if (fileName == null) {
                                return;
                            }

                            //安装应用
                            Intent inte = new Intent(Intent.ACTION_VIEW);
                            inte.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                            startActivity(inte);
                        }
                    });

                    // Cleared right after posting, before the runnable runs, so a second
                    // completion broadcast for the same id is ignored.
                    mDownloadId = 0;
                }
            }
        }
    }

}
