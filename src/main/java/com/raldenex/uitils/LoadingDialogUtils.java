/*
 * Shows a modal loading dialog containing a progress wheel and later dismisses it. The dialog is
 * held in a static field, so the dismiss call closes the most recently shown one.
 */
package com.raldenex.uitils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.raldenex.R;
import com.raldenex.raldenex.ProgressWheel;

public class LoadingDialogUtils {
    public static Dialog dia;

    public static void showLoadingdialog(Context context) {
        View v = View.inflate(context, R.layout.andoridl_progress, null);
        RelativeLayout pro_rl = (RelativeLayout) v
                .findViewById(R.id.progresswheel_rl);
        ProgressWheel pro_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        // Each call replaces dia, so a dialog still showing from an earlier call can no longer be
        // dismissed here.
        dia = new Dialog(context, R.style.loading_dialog);
        // The content is the inner RelativeLayout rather than the inflated root.
        dia.setContentView(pro_rl);
        dia.setCanceledOnTouchOutside(false);// 设置点击外部不取消
        pro_wheel.setBarColor(context.getResources().getColor(R.color.bar_blue));
        // The radius is 30 scaled by screen density, e.g. density 2.0 gives 60 px. The cast
        // requires an Activity context.
        pro_wheel.setCircleRadius((int) (ApplicationUtils.getScreenDesity((Activity) context) * 30));
        dia.show();
    }

    public static void dissloadingdialog() {

        // Guards against a call before any dialog was shown.
        if (dia != null) {

            dia.dismiss();
        }
    }
}
