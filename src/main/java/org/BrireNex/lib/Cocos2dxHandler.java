/*
 * Turns messages posted from game code into Android UI work on this handler's looper: alert
 * dialogs, edit-box dialogs, toasts, clipboard writes, screen brightness and a shared loading
 * dialog. handleMessage switches on msg.what and reads its payload from arg1 or from obj, whose
 * type depends on the case: DialogMessage, EditBoxMessage, ToastMessage or a String. The dialog,
 * edit-box and toast cases reach the activity through a weak reference, while the clipboard,
 * brightness and loading-dialog cases use the static Cocos2dxActivity.activity. The loading dialog
 * is static, so a show request and a later HANDLER_DISMISS need not come through the same handler
 * instance.
 */
package org.BrireNex.lib;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.cunoraz.gifview.library.GifView;
import com.zuoye.app.R;

import java.lang.ref.WeakReference;

public class Cocos2dxHandler extends Handler {
	// ===========================================================
	// Constants
	// ===========================================================

	public static final int HANDLER_SHOW_DIALOG = 1;
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public static final int HANDLER_SHOW_TOAST = 3;
	public static final int HANDLER_PASTEBORAD = 4;
	public static final int HANDLER_LIGHT = 5;
	public static final int HANDLER_SHOWPROGRESSDIALOG = 6;
	public static final int HANDLER_DISMISS = 7;
	/**
	 * Not a message type of its own: it is the arg1 value that picks the gif-only style of
	 * HANDLER_SHOWPROGRESSDIALOG.
	 */
	public static final int BLUETOOTH_SCAN_DIALOG = 10;

	// ===========================================================
	// Fields
	// ===========================================================

	private WeakReference<Cocos2dxActivity> mActivity;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Cocos2dxHandler(Cocos2dxActivity activity) {
		// A weak reference does not keep the activity alive, so get() can return null once the
		// activity has been collected.
		this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	private static Dialog mProgressDialog = null;

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case Cocos2dxHandler.HANDLER_SHOW_DIALOG:
			showDialog(msg);
			break;
		case Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		case Cocos2dxHandler.HANDLER_SHOW_TOAST:
			showCAToast(msg);
			break;
		case Cocos2dxHandler.HANDLER_PASTEBORAD: {
			// obj must be a String; it becomes the clipboard's plain-text primary clip with no
			// label.
			String value = (String) msg.obj;
			ClipboardManager cmb = (ClipboardManager) Cocos2dxActivity.activity
					.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText(null, value));
		}
			break;
		case Cocos2dxHandler.HANDLER_LIGHT: {
			int value = msg.arg1;
			WindowManager.LayoutParams lp = Cocos2dxActivity.activity.getWindow()
					.getAttributes();
			// arg1 is read on a 0 to 255 scale and mapped to the window's 0 to 1 brightness, so
			// 128 gives 128 / 255 ≈ 0.502.
			lp.screenBrightness = value / 255.f;
			Cocos2dxActivity.activity.getWindow().setAttributes(lp);
		}
			break;
		case Cocos2dxHandler.HANDLER_SHOWPROGRESSDIALOG: {
			// The dialog is static, so all handler instances share it. It is built on first use,
			// and rebuilt whenever arg1 is BLUETOOTH_SCAN_DIALOG, closing the one it replaces. Any
			// other request reuses it.
			if (mProgressDialog == null || msg.arg1 == Cocos2dxHandler.BLUETOOTH_SCAN_DIALOG) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = new Dialog(Cocos2dxActivity.activity,
						R.style.progress_dialog);
				mProgressDialog.setContentView(R.layout.dialog);
				mProgressDialog.setCancelable(true);
				mProgressDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				mProgressDialog.setCanceledOnTouchOutside(false);
				// The later setCancelable(false) overrides the earlier true, so the back key
				// cannot close the dialog; it goes away on HANDLER_DISMISS or when a gif request
				// replaces it.
				mProgressDialog.setCancelable(false);
			}
			final ProgressBar bar = mProgressDialog
					.findViewById(R.id.bar);
			bar.setScrollBarStyle(android.R.attr.progressBarStyleLarge);

			TextView textview = mProgressDialog
					.findViewById(R.id.id_tv_loadingmsg);
			GifView gifview = mProgressDialog.findViewById(R.id.gif1);
			LinearLayout root = mProgressDialog
					.findViewById(R.id.root);
			// BLUETOOTH_SCAN_DIALOG shows only the animated gif with no background. Any other value
			// shows the bar and the text, and needs a non-null msg.obj.
			if (msg.arg1 == Cocos2dxHandler.BLUETOOTH_SCAN_DIALOG) {
				bar.setVisibility(View.GONE);
				textview.setVisibility(View.GONE);
				gifview.setVisibility(View.VISIBLE);
				gifview.play();
				root.setBackgroundDrawable(null);
			} else {
				bar.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
				gifview.setVisibility(View.GONE);
				root.setBackgroundResource(R.drawable.ic_loading_bg);

				String content = msg.obj.toString();
				// An empty string falls back to a fixed waiting message.
				if (content.length() > 0) {
					textview.setText(content);
				} else {
					textview.setText("请稍候...");
				}
			}
			// A dialog already on screen is updated in place instead of being shown again.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
			break;
		case Cocos2dxHandler.HANDLER_DISMISS: {
			// With no dialog yet, or one already hidden, this does nothing.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
			break;
		// Unknown what values are ignored.
		default:
			break;
		}
	}

	/**
	 * Shows an AlertView with the title, message and buttons from the DialogMessage in obj, and
	 * reports the tapped button index with its dialogId to Cocos2dxHelper.setDialogClick.
	 */
	private void showDialog(Message msg) {
		Cocos2dxActivity theActivity = mActivity.get();
		DialogMessage dialogMessage = (DialogMessage) msg.obj;
		// split takes a regular expression, so each comma together with the one character after it
		// is a separator: "OK,,Cancel" yields "OK" and "Cancel".
		String[] button = dialogMessage.button.split(",.");
		final String dialogId = dialogMessage.dialogId;
		new AlertView(dialogMessage.title,
				dialogMessage.message, null, null,

				button, theActivity, AlertView.Style.Alert, new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, final int position) {

						// The new Handler binds to the looper of the thread running the click
						// callback, and the report is posted there with a 300 ms delay.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// execute the task
								Cocos2dxHelper.setDialogClick(dialogId,
										position);
							}
						}, 300);
					}
				}).show();

	}

	/**
	 * A _flag of 0 gives a short toast and any other value a long one; the show call is posted to
	 * the main looper.
	 */
	private void showCAToast(Message msg) {
		Cocos2dxActivity theActivity = mActivity.get();
		ToastMessage toastMessage = (ToastMessage) msg.obj;
		new Handler(Looper.getMainLooper()).post(new ToastShowRunnable(Toast.makeText(theActivity,
				toastMessage.message,
				toastMessage._flag == 0 ? Toast.LENGTH_SHORT
						: Toast.LENGTH_LONG)));
	}

	/**
	 * Opens a Cocos2dxEditBoxDialog built from every field of the EditBoxMessage in obj, on the
	 * activity held by the weak reference.
	 */
	private void showEditBoxDialog(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;
		new Cocos2dxEditBoxDialog(this.mActivity.get(), editBoxMessage.title,
				editBoxMessage.content, editBoxMessage.inputMode,
				editBoxMessage.inputFlag, editBoxMessage.returnType,
				editBoxMessage.maxLength).show();
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class EditBoxMessage {
		public String content;
		public int inputMode;
		public String title;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode,
				int inputFlag, int returnType, int maxLength) {
			super();
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}

	public static class ToastMessage {
		public String message;
		public int _flag;

		public ToastMessage(final String message, int flag) {
			this.message = message;
			this._flag = flag;
		}
	}

	public static class DialogMessage {
		public String message;
		public String title;
		public String button;
		public String dialogId;

		public DialogMessage(final String message, final String title,
				final String button, final String dialogId) {
			this.message = message;
			this.title = title;
			this.button = button;
			this.dialogId = dialogId;
		}
	}

	/**
	 * Wraps Toast.show() so it can be posted to a looper as a Runnable.
	 */
	class ToastShowRunnable implements Runnable {
		private Toast m_toast = null;

		public ToastShowRunnable(Toast _t) {
			m_toast = _t;
		}

		public void run() {
			m_toast.show();
		}
	}
}
