/*
 * Stand-in for the barcode scanner's screen (a camera device screen, not rebuilt here): an empty
 * Activity that the push receiver can name.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
