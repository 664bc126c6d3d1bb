package io.rong.fast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the chat screens: an action bar whose Up finishes the screen.
 */
public class BaseRongIMActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
