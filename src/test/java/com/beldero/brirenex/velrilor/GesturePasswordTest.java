/*
 * Robolectric tests of GesturePasswordActivity that drive its LockPatternView with synthetic
 * touches and check the hint text and the JSON the screen sends through callUniteFuncFromJni2. In
 * the asserts, action 0 comes with a new pattern, with a drawing for the server, and with Up
 * during creation. Action 1 comes with a local match. Action 2 comes with running out of tries, a
 * stored password of the wrong length, and the second login button.
 */
package com.beldero.brirenex.velrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zuoye.app.R;

import org.BrireNex.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Creating and verifying a gesture password; every outcome is the JSON the engine gets. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
    private GesturePasswordActivity activity;

    @Before
    public void startMainScreen() {
        // The main screen is set up first, so it exists before each gesture screen opens.
        Robolectric.buildActivity(SmartClientActivity.class).setup();
    }

    private void open(int type, String password) {
        // Every test uses id g1 and three tries; the password extra is left out when null.
        Intent intent = new Intent().putExtra("type", type).putExtra("id", "g1").putExtra("times", 3);
        if (password != null) intent.putExtra("password", password);
        activity = Robolectric.buildActivity(GesturePasswordActivity.class, intent).setup().visible().get();
    }

    /** Draws through the dots given as row * 3 + column, as the screen stores them. */
    private void draw(String dots) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lockpattern);
        // Assumes a square view with three dots per side, so this matches the cell size
        // LockPatternView computes.
        float cell = view.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int code = dots.charAt(i) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Each touch lands on a dot's centre: dot 5 is column 2, row 1, so with cell 100 it is
            // pressed at (250, 150).
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (code % 3 + 0.5f) * cell, (code / 3 + 0.5f) * cell, 0));
        }
        // Lifting at (0, 0) adds no dot, since the corner is further than a third of a cell from
        // dot 0's centre.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String info() {
        return ((TextView) activity.findViewById(R.id.lockinfo)).getText().toString();
    }

    private void assertCallback(int action, String content) {
        assertEquals("callUniteFuncFromJni2({\"type\":\"gesturepassword\",\"action\":" + action + ",\"content\":\""
                + content + "\",\"id\":\"g1\"})", EngineLog.await("callUniteFuncFromJni2"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createNeedsFourDotsAndTwoEqualDrawings() {
        open(GesturePasswordActivity.GesturePasswordTypeNew, null);
        draw("012");
        assertEquals("至少需要4个点!", info());
        draw("0125");
        assertEquals("再输入上一次手势", info());
        draw("0124");
        assertEquals("两次手势不一致，请重新输入", info());
        // The mismatch starts creation over, so two fresh equal drawings are needed.
        draw("3678");
        draw("3678");
        assertCallback(0, "3678");
    }

    @Test
    public void localVerifyAcceptsTheStoredPattern() {
        open(GesturePasswordActivity.GesturePasswordTypeVerify, "0125");
        assertEquals("请输入手势密码, 还有3次机会", info());
        draw("0125");
        assertCallback(1, "");
    }

    @Test
    public void withoutATypeTheStoredPatternIsVerified() {
        SmartApplication.prefernces.edit().putBoolean("LOCK_PATTERN", true).putString("LOCK_SETIING", "0125").commit();
        activity = Robolectric.buildActivity(GesturePasswordActivity.class, new Intent().putExtra("id", "g1")).setup().visible().get();
        draw("0125");
        assertCallback(1, "");
    }

    @Test
    public void localVerifyEndsAfterThreeWrongDrawings() {
        open(GesturePasswordActivity.GesturePasswordTypeVerify, "0125");
        draw("0124");
        assertEquals("手势密码错误", info());
        // Idling 400 ms lets the screen's delayed update show the hint with one try fewer.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("请输入手势密码, 还有2次机会", info());
        draw("0124");
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        draw("0124");
        assertCallback(2, "");
    }

    @Test
    public void storedPasswordOfTheWrongLengthIsRefused() {
        open(GesturePasswordActivity.GesturePasswordTypeVerify, "012");
        // The check happens as soon as the screen opens, before anything is drawn.
        assertCallback(2, "密码格式不正确");
    }

    @Test
    public void serverVerifySendsTheEncodedDrawing() {
        open(GesturePasswordActivity.GesturePasswordTypeVerify, "");
        // An empty stored password sends the drawing as it is, and even three dots are accepted
        // here.
        draw("048");
        assertCallback(0, "048");
    }

    @Test
    public void secondLoginButtonAndUpWhileCreating() {
        open(GesturePasswordActivity.GesturePasswordTypeVerify, "0125");
        activity.findViewById(R.id.login2).performClick();
        assertCallback(2, "");

        // Clears Robolectric's recorded log before the second screen opens, so the second check
        // starts from an empty log.
        ShadowLog.clear();
        open(GesturePasswordActivity.GesturePasswordTypeNew, null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertCallback(0, "");
    }
}
