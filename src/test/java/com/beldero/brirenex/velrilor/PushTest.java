/*
 * Drives the push receiver, the push dialog screen, notification taps and the download-complete
 * receiver through broadcasts and intents. The push helper fakes which activity is on top and then
 * sends a message broadcast. Robolectric shadows then show whether the app started the dialog or
 * posted a notification, and what it reported under the YunBaManager log tag. A type-2 message
 * ends, by each of the three routes tested, in the same callUniteFuncFromJni2 engine call, awaited
 * from EngineLog. The download tests set the static SmartClientActivity.mDownloadId and check
 * which completion broadcast starts the installer.
 */
package com.beldero.brirenex.velrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.yunba.android.manager.YunBaManager;

import org.BrireNex.lib.EngineLog;
import org.BrireNex.lib.WebActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Push received, push dialog, notification tap and download finished. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    /**
     * Kept so tests can read the activities the main screen starts and hand it new intents.
     */
    private ActivityController<SmartClientActivity> main;
    private NotificationManager notifications;

    @Before
    public void startMainScreen() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(SmartClientActivity.class).setup();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Drops the activities started while the main screen set up, so getNextStartedActivity
        // later sees only what a push started.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Fakes the running task list, then sends one message on topic news and idles the looper so
     * the receiver runs before the caller asserts.
     */
    private void push(String action, String topClass, String message) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A class name beginning with com. is placed in this app's package and any other in
        // other.app, so other.app.Main reads as a foreign app on top.
        task.topActivity = new ComponentName(topClass.startsWith("com.") ? app.getPackageName() : "other.app", topClass);
        // An empty class name leaves no running task at all.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(topClass.isEmpty() ? Collections.emptyList() : Collections.singletonList(task));
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(YunBaManager.MQTT_TOPIC, "news").putExtra(YunBaManager.MQTT_MSG, message));
        ShadowLooper.idleMainLooper();
    }

    /**
     * True when the YunBaManager tag logged exactly report <code> news; the tests check 1000 for a
     * posted notification and 1001 when notifications are off.
     */
    private boolean reported(String code) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YunBaManager")) {
            if (item.msg.equals("report " + code + " news")) return true;
        }
        return false;
    }

    @Test
    public void messageInFrontOpensThePushDialogAndItsLinkOpensTheWebScreen() {
        // A JSON message carries its text in msg, plus a type and params.
        push(YunBaManager.MESSAGE_RECEIVED_ACTION, WebActivity.class.getName(),
                "{\"msg\":\"新作业\",\"type\":1,\"params\":\"http://a/b\"}");
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.velrilor.pushdialog", dialogIntent.getAction());
        assertEquals("新作业", dialogIntent.getStringExtra(YunBaManager.MQTT_MSG));
        assertEquals(1, dialogIntent.getIntExtra("type", -1));
        // The dialog route replaces the notification, so none is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Starts the dialog screen from the captured intent, as the system would.
        Robolectric.buildActivity(PushDialogActivity.class, dialogIntent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("前往", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The link opens after a short delay, which 300 ms of looper time covers.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The web screen is started from the main screen and carries params as its url.
        Intent web = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://a/b", web.getStringExtra("url"));
    }

    @Test
    public void pushDialogOfType2HandsTheParamsToTheEngine() {
        Intent intent = new Intent("com.velrilor.pushdialog").putExtra(YunBaManager.MQTT_MSG, "请确认").putExtra("type", 2)
                .putExtra("params", "p=1");
        Robolectric.buildActivity(PushDialogActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // For type 2, params becomes the content of a gesturepassword call with action 4 and an
        // empty id.
        assertEquals("callUniteFuncFromJni2({\"type\":\"gesturepassword\",\"action\":4,\"content\":\"p=1\",\"id\":\"\"})",
                EngineLog.await("callUniteFuncFromJni2"));
    }

    @Test
    public void messageInBackgroundIsANotificationWhoseTapRunsTheAction() {
        push(YunBaManager.MESSAGE_RECEIVED_ACTION, "other.app.Main", "{\"msg\":\"签到\",\"type\":2,\"params\":\"q=2\"}");
        // With a foreign app on top, the message becomes a notification and is reported with 1000.
        assertTrue(reported("1000"));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("签到", shadowOf(notification).getContentText().toString());

        // Delivers the intent saved in the notification's PendingIntent to the running main
        // screen, as a tap would.
        main.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals("callUniteFuncFromJni2({\"type\":\"gesturepassword\",\"action\":4,\"content\":\"q=2\",\"id\":\"\"})",
                EngineLog.await("callUniteFuncFromJni2"));
    }

    @Test
    public void notificationTapThatStartsTheAppRunsTheActionAfterTheWelcome() {
        // isFirst set means a fresh start with the welcome picture, and the action has to wait for
        // it.
        SmartClientActivity.isFirst = true;
        Robolectric.buildActivity(SmartClientActivity.class, new Intent().putExtra("type", 2).putExtra("params", "r=3")).setup();
        // 2050 ms passes the two-second welcome that StartTest measures, and only then does the
        // action run.
        ShadowLooper.idleMainLooper(2050, TimeUnit.MILLISECONDS);
        assertTrue(EngineLog.await("callUniteFuncFromJni2").contains("\"content\":\"r=3\""));
    }

    @Test
    public void plainTextIsShownAsItCameAndNotificationsOffReport1001() {
        // Text that is not JSON is shown unchanged as the notification's content.
        push(YunBaManager.MESSAGE_RECEIVED_ACTION, "", "停课通知");
        assertEquals("停课通知", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        shadowOf(notifications).setNotificationsEnabled(false);
        // With notifications off, the message is reported with 1001 and no second notification is
        // posted.
        push(YunBaManager.MESSAGE_RECEIVED_ACTION, "other.app.Main", "停课通知");
        assertTrue(reported("1001"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // A presence broadcast starts no activity.
        push(YunBaManager.PRESENCE_RECEIVED_ACTION, "other.app.Main", "online");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadCompleteForItsIdStartsTheInstall() {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only a completion broadcast carrying this stored id may start the installer.
        SmartClientActivity.mDownloadId = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://a/app.apk")));
        // An id one higher than the stored one is ignored.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, SmartClientActivity.mDownloadId + 1));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, SmartClientActivity.mDownloadId));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());
        // The installer opens the apk through a file URI, and afterwards the stored id is back to
        // 0.
        assertEquals(0, SmartClientActivity.mDownloadId);

        // The new id is stored and then removed from the download manager, and a completion for a
        // download the manager no longer holds starts nothing.
        downloads.remove(SmartClientActivity.mDownloadId = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://a/app.apk"))));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, SmartClientActivity.mDownloadId));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }
}
