/*
 * Checks how the activity's Cocos2dxHandler answers each UI request by passing messages straight
 * to handleMessage and then running the main looper. Dialogs, toasts and the clipboard are read
 * back through Robolectric's shadows, and calls back to the engine through EngineLog.await. Each
 * test starts from a newly set-up SmartClientActivity.
 */
package org.BrireNex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beldero.brirenex.velrilor.SmartClientActivity;
import com.zuoye.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The engine's UI requests through Cocos2dxHandler. */
@RunWith(RobolectricTestRunner.class)
public class EngineUiTest {
    private SmartClientActivity activity;

    @Before
    public void startMainScreen() {
        activity = Robolectric.buildActivity(SmartClientActivity.class).setup().get();
    }

    private void send(int what, int arg1, Object obj) {
        // Calls handleMessage directly instead of queueing the message, so the request is handled
        // at once; idling the looper then runs whatever the handler posted.
        activity.mHandler.handleMessage(Message.obtain(null, what, arg1, 0, obj));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dialogButtonClickGoesToTheEngineWithDialogIdAndIndex() {
        // The test expects the label string to give the buttons OK and Cancel, and d7 to come back
        // to the engine as the dialog id.
        send(Cocos2dxHandler.HANDLER_SHOW_DIALOG, 0,
                new Cocos2dxHandler.DialogMessage("确认吗", "提示", "OK,.Cancel", "d7"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(EngineLog.find(dialog.getWindow().getDecorView(), Button.class, "OK"));
        // Cancel is the second label, so the engine is expected to get index 1 together with d7,
        // and the dialog closes on the click.
        EngineLog.find(dialog.getWindow().getDecorView(), Button.class, "Cancel").performClick();
        assertFalse(dialog.isShowing());
        // The click result is expected only after the looper clock moves forward 300 ms, so
        // delayed posts run here before the await.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("setDialogClick(d7, 1)", EngineLog.await("setDialogClick"));
    }

    @Test
    public void editBoxUsesTheKeyboardTablesAndHandsTheConfirmedText() {
        send(Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG, 0,
                new Cocos2dxHandler.EditBoxMessage("数量", "1", 0x0B, 0, 0x17, 3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = EngineLog.find(dialog.getWindow().getDecorView(), EditText.class, null);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, input.getInputType());
        assertEquals(EditorInfo.IME_ACTION_SEND, input.getImeOptions());
        input.setText("12345");
        // Setting 12345 leaves 123, which is what the positive button hands to the engine.
        assertEquals("123", input.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("setEditTextDialogResult(123)", EngineLog.await("setEditTextDialogResult"));
    }

    @Test
    public void toastClipboardAndBrightness() {
        send(Cocos2dxHandler.HANDLER_SHOW_TOAST, 0, new Cocos2dxHandler.ToastMessage("已保存", 1));
        // The message's duration 1 is expected as Toast.LENGTH_LONG, whose value is 1.
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The text in obj is expected as the first item of the primary clip.
        send(Cocos2dxHandler.HANDLER_PASTEBORAD, 0, "订单 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send(Cocos2dxHandler.HANDLER_LIGHT, 51, null);
        // arg1 51 is expected as a window brightness of 0.2, since 51 / 255 = 0.2.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void progressShowsTheGifOrTheBarWithTextAndDismissCloses() {
        // With BLUETOOTH_SCAN_DIALOG in arg1 the gif shows and the bar is hidden.
        send(Cocos2dxHandler.HANDLER_SHOWPROGRESSDIALOG, Cocos2dxHandler.BLUETOOTH_SCAN_DIALOG, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gif1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.bar).getVisibility());

        // Another arg1 reuses the same dialog and shows the bar instead; empty text gives the
        // default message 请稍候..., and a later request only replaces the text.
        send(Cocos2dxHandler.HANDLER_SHOWPROGRESSDIALOG, 0, "");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, dialog.findViewById(R.id.gif1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bar).getVisibility());
        assertEquals("请稍候...", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        send(Cocos2dxHandler.HANDLER_SHOWPROGRESSDIALOG, 0, "扫描中");
        assertEquals("扫描中", ((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());

        // Asking for the scan dialog while the bar dialog is showing closes that dialog; whichever
        // dialog is latest afterwards must close on HANDLER_DISMISS.
        send(Cocos2dxHandler.HANDLER_SHOWPROGRESSDIALOG, Cocos2dxHandler.BLUETOOTH_SCAN_DIALOG, null);
        assertFalse(dialog.isShowing());
        dialog = ShadowDialog.getLatestDialog();
        send(Cocos2dxHandler.HANDLER_DISMISS, 0, null);
        assertFalse(dialog.isShowing());
        // An unknown message type is ignored: no new dialog appears and nothing is thrown.
        send(99, 0, null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
