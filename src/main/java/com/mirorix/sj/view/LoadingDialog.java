/*
 * Shows a titleless dialog that holds only a spinning ProgressBar. The user cannot cancel it, so
 * the code that shows it must dismiss it.
 */
package com.mirorix.sj.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 支付加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}
