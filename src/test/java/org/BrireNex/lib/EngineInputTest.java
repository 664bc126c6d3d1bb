/*
 * Drives a set-up SmartClientActivity under Robolectric and checks that input reaches the engine
 * by waiting, through EngineLog.await, for the matching call text in the log. The input tests find
 * the Cocos2dxGLSurfaceView in the window's view tree and feed it touches, keys and IME edits, and
 * the pause test drives the activity's own pause and resume. Each logged line is compared exactly,
 * so the assertions also fix the argument format of every engine call. The capture test calls
 * Cocos2dxRenderer.onDrawFrame directly with a proxy GL10 and then decodes the picture file that
 * was saved.
 */
package org.BrireNex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.beldero.brirenex.velrilor.SmartClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/** Touches, keys, typed text, pause and resume and the frame capture reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class EngineInputTest {

    /**
     * Takes the first Cocos2dxGLSurfaceView found depth-first under the decor view; a null text
     * means only the type has to match.
     */
    private static Cocos2dxGLSurfaceView engineView(SmartClientActivity activity) {
        return EngineLog.find(activity.getWindow().getDecorView(), Cocos2dxGLSurfaceView.class, null);
    }

    @Test
    public void touchesAndKeysReachTheRenderer() {
        Cocos2dxGLSurfaceView view = engineView(Robolectric.buildActivity(SmartClientActivity.class).setup().get());
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) makes a single-pointer
        // event, so pointer id 0 at (10, 20) is expected in the logged call.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        assertEquals("nativeTouchesBegin(0, 10, 20)", EngineLog.await("nativeTouchesBegin"));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 15, 25, 0));
        // Move and cancel log pointers as id:x,y lists, while begin and end log id, x and y as
        // separate arguments; the assertions pin both formats.
        assertEquals("nativeTouchesMove(0:15,25)", EngineLog.await("nativeTouchesMove"));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 16, 26, 0));
        assertEquals("nativeTouchesEnd(0, 16, 26)", EngineLog.await("nativeTouchesEnd"));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_CANCEL, 1, 2, 0));
        assertEquals("nativeTouchesCancel(0:1,2)", EngineLog.await("nativeTouchesCancel"));

        // Returning false leaves volume keys to the default handling; Back is consumed and logged
        // with KeyEvent.KEYCODE_BACK, which is 4.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("nativeKeyDown(4)", EngineLog.await("nativeKeyDown"));
    }

    @Test
    public void typedTextReachesTheRendererAndEnterFollowsTheReturnType() {
        Cocos2dxGLSurfaceView view = engineView(Robolectric.buildActivity(SmartClientActivity.class).setup().get());
        // The preset text "ab" with the cursor at 2 makes the composing insert below expected at
        // position 2.
        view.mKeyboardState.mText = "ab";
        view.mKeyboardState.mCurSelection = 2;
        EditorInfo info = new EditorInfo();
        InputConnection connection = view.onCreateInputConnection(info);
        // With the default return type, the IME gets the Done action and no full-screen extract
        // UI.
        assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI, info.imeOptions);
        connection.setComposingText("中", 1);
        assertEquals("nativeAndroidWillInsertText(2, 中, 0, 3)", EngineLog.await("nativeAndroidWillInsertText"));
        connection.commitText("中文", 1);
        assertEquals("nativeInsertText(中文)", EngineLog.await("nativeInsertText"));
        // Deleting one character before the cursor is expected to log nativeDeleteBackward();
        // await fails the test if that never happens.
        connection.deleteSurroundingText(1, 0);
        EngineLog.await("nativeDeleteBackward()");
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE);
        EngineLog.await("nativeCloseKeyPad()");

        // After this return type is set, the test expects a multi-line editor, so Enter below
        // inserts a newline instead of closing the keypad.
        view.mKeyboardState.mReturnType = 0x19;
        info = new EditorInfo();
        connection = view.onCreateInputConnection(info);
        assertTrue((info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The prefix includes the newline because the earlier nativeInsertText(中文) line is still
        // in the log, and await returns the first line that matches.
        assertEquals("nativeInsertText(\n)", EngineLog.await("nativeInsertText(\n"));
    }

    @Test
    public void onlyTheFirstPauseOfTheProcessIsSwallowed() {
        // isFirst is static and shared by the whole test process, so it is set here to keep this
        // test independent of the tests run before it.
        Cocos2dxRenderer.isFirst = true;
        ActivityController<SmartClientActivity> controller = Robolectric.buildActivity(SmartClientActivity.class).setup();
        EngineLog.await("nativeOnResume");
        // Clearing the log makes the next await wait for a new nativeOnResume, not the one logged
        // during setup.
        ShadowLog.clear();
        // The first pause after isFirst is set must not reach the engine, but the following resume
        // still does.
        controller.pause().resume();
        EngineLog.await("nativeOnResume");
        assertFalse(EngineLog.lines().contains("nativeOnPause()"));
        // A second pause is passed on to the engine.
        controller.pause();
        EngineLog.await("nativeOnPause()");
    }

    @Test
    public void frameCaptureFlipsRowsSwapsRedAndBlueAndSavesOnce() throws Exception {
        SmartClientActivity activity = Robolectric.buildActivity(SmartClientActivity.class).setup().get();
        // GL reads bottom row first; as ints RGBA bytes read 0xAABBGGRR.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    // Only glReadPixels fills its buffer, argument 6, with two rows of two pixels;
                    // every other GL call does nothing and returns null.
                    if (method.getName().equals("glReadPixels")) {
                        ((IntBuffer) args[6]).put(new int[] { 0xFF0000FF, 0xFF0000FF, 0xFFFF0000, 0xFF00FF00 });
                    }
                    return null;
                });
        Cocos2dxRenderer renderer = new Cocos2dxRenderer();
        renderer.setScreenWidthAndHeight(2, 2);
        // The static flag is a one-shot request: the first frame captures and clears it, and the
        // single saved file proves that the second frame saved nothing.
        Cocos2dxRenderer.printOptionEnable = true;
        renderer.onDrawFrame(gl);
        assertFalse(Cocos2dxRenderer.printOptionEnable);
        renderer.onDrawFrame(gl);

        File[] pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        Bitmap bitmap = BitmapFactory.decodeFile(pictures[0].getPath());
        // Traced: the second buffer row, 0xFFFF0000 and 0xFF00FF00, is the top image row and holds
        // blue and green, which Bitmap's ARGB ints give as 0xFF0000FF and 0xFF00FF00; the first
        // row's red comes out as 0xFFFF0000 at (0, 1).
        assertEquals(0xFF0000FF, bitmap.getPixel(0, 0));
        assertEquals(0xFF00FF00, bitmap.getPixel(1, 0));
        assertEquals(0xFFFF0000, bitmap.getPixel(0, 1));
    }
}
