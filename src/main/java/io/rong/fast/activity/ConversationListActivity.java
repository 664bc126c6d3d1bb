/*
 * Shows the conversation list layout under the Up-enabled action bar of BaseRongIMActivity.
 */
package io.rong.fast.activity;

import android.os.Bundle;

import com.zuoye.app.R;

public class ConversationListActivity extends BaseRongIMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);
    }
}
