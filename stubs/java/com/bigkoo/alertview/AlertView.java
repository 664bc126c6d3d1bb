/*
 * Small replacement for the AlertView library on android.app.AlertDialog: one button per label
 * under the title and message; choosing one closes the dialog and calls onItemClick with its
 * index.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog mDialog;

    /**
     * The style argument is ignored, so ActionSheet and Alert look the same here, unlike the
     * AlertView library, which lays the two styles out differently.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
            Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> labels = new ArrayList<String>();
        if (destructive != null) labels.addAll(Arrays.asList(destructive));
        if (others != null) labels.addAll(Arrays.asList(others));
        if (cancel != null) labels.add(cancel);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        mDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(buttons).create();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            Button button = new Button(context);
            button.setText(labels.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            });
            buttons.addView(button);
        }
    }

    public void show() {
        mDialog.show();
    }
}
