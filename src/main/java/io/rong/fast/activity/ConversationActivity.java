package io.rong.fast.activity;

import android.os.Bundle;

import com.zuoye.app.R;

/**
 * A private or group chat, titled by the intent that opens it.
 */
public class ConversationActivity extends BaseRongIMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        setTitle(getIntent().getStringExtra("title"));
    }
}
