/*
 * Shows the subconversationlist layout as its content and adds nothing else to
 * BaseRongIMActivity's behaviour.
 */
package io.rong.fast.activity;

import android.os.Bundle;

import com.zuoye.app.R;

public class SubConversationListActivtiy extends BaseRongIMActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subconversationlist);
    }
}
