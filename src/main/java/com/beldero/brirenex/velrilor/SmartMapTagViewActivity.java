package com.beldero.brirenex.velrilor;

import android.app.Activity;

/**
 * Map tag screen. Nothing tells what it shows; it exists so that the push receiver can name it.
 */
public class SmartMapTagViewActivity extends Activity {
}
