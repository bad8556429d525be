/*
 * Small replacement of com.yang.picker's Util (own code, written from its callers).
 */
package com.yang.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Util {

    private Util() {
    }

    /**
     * A dialog showing a spinning ProgressBar beside msg. theme 0 takes the context's dialog theme.
     */
    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable, int theme) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(context, theme);
        dialog.setCancelable(cancelable);
        dialog.setContentView(layout);
        return dialog;
    }
}
