/*
 * Stand-in for the AlertView library's click listener (small replacement, not had here).
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
