/*
 * Lets a user write and submit a comment on the order named by the "order_id" extra. onCreate
 * takes that id from the launching intent, or from the saved state after recreation, and closes
 * the screen at once when it is missing. The confirm button trims the input and marks an empty
 * entry on the field; otherwise the text goes to submitComment. That method shows a loading
 * dialog, cancels any earlier request and queues a new post through appState, and SubmitCallback
 * dismisses the dialog before passing the response on. onSaveInstanceState writes the id back so a
 * recreated activity can restore it.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.parser.CancelOrderApi;

/**
 * 评价页
 */
public class CommentPostActivity extends BaseActivity {

    /**
     * Handle of the comment request in flight, kept so releaseResources can cancel it.
     */
    private RequestHandle<?> orderCall;

    private SubmitCallback submitCallback;

    private Dialog loadingDialog;

    private String orderId;

    private EditText contentInput;

    @Override
    protected void reload() {

    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        // Stays null until the first submission.
        if (orderCall != null) {
            orderCall.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                /** 确认评论 */
                String content = contentInput.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // never sent.
                if (TextUtils.isEmpty(content)) {
                    contentInput.setError("不能为空");
                    contentInput.requestFocus();
                } else {
                    submitComment(content);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the intent; a recreated activity reads the value stored by
        // onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            orderId = getIntent().getStringExtra("order_id");
        } else {
            orderId = savedInstanceState.getString("order_id");
        }
        // With no order id there is nothing to comment on, so the screen closes before any view or
        // dialog is built.
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        loadingDialog = new DialogFactory(this).createDiyDialog();
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while the dialog is showing cancels the pending post. Returning false lets
                // the dialog still handle the key in its usual way.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    releaseResources();
                }
                return false;
            }
        });
        submitCallback = new SubmitCallback(new CancelOrderApi(), this);
        setContentView(R.layout.activity_comment_post);
        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("评价");
        contentInput = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    //提交评论
    private void submitComment(String comments) {
        // When the user is not logged in, nothing is sent and no dialog appears.
        if (LoginHelper.isLoggedIn(this)) {
            loadingDialog.show();
            // Cancels any earlier post, so only the newest request's result reaches
            // submitCallback.
            releaseResources();
            orderCall = appState.postOrderComment(submitCallback, orderId, comments);
            appState.addToQueue(orderCall);
        }
    }

    private class SubmitCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public SubmitCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject resultObj, ErrorInfo error) {
            // The dialog is dismissed before anything else, so it closes on success and on error
            // alike.
            loadingDialog.dismiss();
            super.onResult(resultObj, error);
            handleSuccess(resultObj, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("order_id", orderId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
