package com.beldero.brirenex.velrilor;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity under its
 * Application, then prints what the screen holds and the engine's log once the welcome picture
 * has gone. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        SmartClientActivity activity = Robolectric.buildActivity(SmartClientActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Thread.sleep(300);
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BrireNex_cpp")) {
            System.out.println("engine: " + item.msg);
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
