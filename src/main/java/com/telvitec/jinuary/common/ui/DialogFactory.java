/*
 * Builds styled dialogs from the context given at construction, each inflating its own layout as
 * the content view.
 */
package com.telvitec.jinuary.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telvitec.jinuary.common.R;

public class DialogFactory {

    private Context context;

    public DialogFactory(Context context) {
        this.context = context;
    }

    public Dialog createSimpleDialog() {
        Dialog dialog = new Dialog(context, R.style.simple_dialog);
        View contentView = View.inflate(context, R.layout.dialog_simple, null);
        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        return dialog;
    }

    public Dialog createDiyDialog() {
        // Same cancel behavior as the simple dialog; only the style and layout differ.
        Dialog dialog = new Dialog(context, R.style.dialog_diy);
        dialog.setContentView(View.inflate(context,
                R.layout.layout_dialog_diy, null));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
