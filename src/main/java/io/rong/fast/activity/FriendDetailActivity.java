package io.rong.fast.activity;

/**
 * Nothing tells what this chat screen shows; it exists so that the push receiver can name it.
 */
public class FriendDetailActivity extends BaseRongIMActivity {
}
