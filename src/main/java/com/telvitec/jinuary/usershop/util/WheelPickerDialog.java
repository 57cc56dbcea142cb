/*
 * Shows a dialog pinned to the bottom of the screen with one wheel of string items and cancel and
 * OK controls. The caller builds it with the items and a title, may set an OnItemPickListener,
 * then calls show(index). The constructor builds the dialog once through initDialog, and showAt
 * applies the title, adapter and starting index again on every show. Each wheel change reports the
 * current index through onItemScrolled. OK dismisses the dialog and reports through
 * onItemSelected, while cancel only dismisses it.
 */
package com.telvitec.jinuary.usershop.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.view.wheelview.ArrayWheelAdapter;
import com.telvitec.jinuary.common.view.wheelview.OnWheelChangedListener;
import com.telvitec.jinuary.common.view.wheelview.OnWheelScrollListener;
import com.telvitec.jinuary.common.view.wheelview.WheelView;
import com.telvitec.jinuary.usershop.R;

public class WheelPickerDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {
    private WheelView wheelView;
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private String[] items;
    private OnItemPickListener listener;
    private int itemHeight;
    private String title = "";
    private Handler handler;

    public WheelPickerDialog(Context context, String[] items, String title) {
        this.items = items;
        this.title = title;
        this.context = context;
        // Two fifths of the screen height, divided first in integer arithmetic: a 1920-pixel
        // screen gives 1920 / 5 = 384, then 384 * 2 = 768.
        this.itemHeight = ScreenUtils.getScreenHeight(context) / 5 * 2;
        this.handler = new Handler(context.getMainLooper());
        initDialog();
    }

    private void initDialog() {
        // Guard so the layout is inflated and wired only once, because showAt calls this method
        // again before every show.
        if (this.dialog == null) {
            View view = View.inflate(this.context, R.layout.dialog_wheel_single_pick, null);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.tv_ok).setOnClickListener(this);

            this.wheelView = (WheelView) view.findViewById(R.id.wheel_province);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            // A seventh of itemHeight goes to the wheel: with itemHeight 768 this is 768 / 7 = 109
            // after integer division.
            int h = this.itemHeight / 7;
            this.wheelView.setHeightDip(h);
            this.wheelView.addChangingListener((OnWheelChangedListener) this);
            this.wheelView.addScrollingListener((OnWheelScrollListener) this);

            this.dialog = new Dialog(this.context, R.style.dialog_share);
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(true);
            this.dialog.setContentView(view);
            Window window = this.dialog.getWindow();
            window.setWindowAnimations(R.style.dialog_animation_bottom);
            window.setGravity(Gravity.BOTTOM);
            // With this later call, a tap outside the dialog cancels it, and setCancelable(true)
            // lets the back key cancel it too.
            this.dialog.setCanceledOnTouchOutside(true);
            // A null title leaves whatever text the layout gives the title view; the field's ""
            // default is replaced by the constructor argument.
            if (this.title != null) {
                this.titleView.setText(this.title);
            }
            // The adapter and index are set here so the wheel already has its items before the
            // first show.
            this.wheelView.setViewAdapter(new ArrayWheelAdapter<>(this.context, this.items));
            this.wheelView.setCurrentItem(0);
        }
    }

    /**
     * Called only from show(), which has already checked that i is a valid index into items.
     */
    private void showAt(int i) {
        this.initDialog();
        if (this.title != null) {
            this.titleView.setText(this.title);
        }
        this.wheelView.setViewAdapter(new ArrayWheelAdapter<>(this.context, this.items));
        this.wheelView.setCurrentItem(i);
        dialog.show();
        // Widens the window to full width (-1) and wraps its height to the content (-2), applied
        // once the dialog is showing.
        dialog.getWindow().setLayout(-1, -2);
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    public void show(int i) {
        // An index outside the array is ignored without a message, so an empty items array means
        // the dialog never appears.
        if (i >= 0 && i < this.items.length) {
            this.showAt(i);
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reports wheel.getCurrentItem() rather than newValue, and only when a listener has been
        // set.
        if (this.listener != null) {
            this.listener.onItemScrolled(this, wheel.getCurrentItem());
        }
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }

    public void setListener(OnItemPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only OK notifies the listener.
        switch (v.getId()) {
            case R.id.tv_cancel:
                this.dialog.dismiss();
                break;
            case R.id.tv_ok:
                // The dialog is dismissed before the callback, so the listener sees it already
                // closed while the wheel still holds the chosen index.
                this.dialog.dismiss();
                if (this.listener != null) {
                    this.listener.onItemSelected(this, this.wheelView.getCurrentItem());
                }
        }

    }

    /**
     * onItemSelected fires once when OK is pressed; onItemScrolled fires on every wheel change,
     * including when the dialog sets the index itself.
     */
    public interface OnItemPickListener {
        void onItemSelected(WheelPickerDialog picker, int index);

        void onItemScrolled(WheelPickerDialog picker, int index);
    }
}
