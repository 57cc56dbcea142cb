/*
 * Collects details for a ticket request linked to the item id given in the "id" extra, and submits
 * them with createTicketOrder. Without an id the activity finishes at once and shows no layout.
 * The radio group sets ticketType and shows the ticket-number row only for the company option.
 * Pressing OK checks each field in turn; the first empty one gets an error and focus, and
 * otherwise a single request is queued. TicketCallback closes the loading dialog and passes the
 * reply to handleSuccess.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.ResponseParser;

public class RequireTicketActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public String simpleName = getClass().getSimpleName();

    private EditText nameInput;
    private EditText mobileInput;
    private EditText addressInput;
    private EditText emailInput;
    private EditText ticketNameInput;
    private EditText ticketNoInput;
    private RadioGroup ticketTypeGroup;
    private LinearLayout ticketNoLayout;
    /**
     * Sent as the type argument; onCheckedChanged sets it to "1", "2" or "3" depending on the
     * checked option.
     */
    private String ticketType = "1";
    /**
     * Item the request is attached to; restored from the saved state after recreation so the
     * request still targets the same item.
     */
    private String itemId = "";
    private RequestHandle<?> request;
    private TicketCallback callback;
    private Dialog loadingDialog;


    private void initViews() {
        // The activity itself is the click listener; onClick passes every click to super before
        // handling the OK button.
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("索要发票");
        nameInput = (EditText) findViewById(R.id.et_name);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        addressInput = (EditText) findViewById(R.id.et_address);
        emailInput = (EditText) findViewById(R.id.et_email);
        ticketNameInput = (EditText) findViewById(R.id.et_ticket_name);
        ticketNoInput = (EditText) findViewById(R.id.et_ticket_no);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        ticketTypeGroup = (RadioGroup) findViewById(R.id.rg_ticket_type);
        ticketNoLayout = (LinearLayout) findViewById(R.id.ll_ticket_no);
        ticketTypeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void finish() {
        // Cancelling here covers every exit path, so a reply arriving after closing does not touch
        // the dialog.
        if (request != null) {
            request.cancel();
        }
        KeyboardUtils.hideKeyboard(nameInput, this);
        super.finish();
    }

    @Override
    protected void reload() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Trace: rb_company shows the number row and sets "1". rb_person hides it and sets "3".
        // rb_jiguan hides it and sets "2". Any other id hides the row and keeps the previous type.
        if (checkedId == R.id.rb_company) {
            ticketNoLayout.setVisibility(View.VISIBLE);
            ticketType = "1";
        } else {
            ticketNoLayout.setVisibility(View.GONE);
        }
        if (checkedId == R.id.rb_person) {
            ticketType = "3";
        } else if (checkedId == R.id.rb_jiguan) {
            ticketType = "2";
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_ok:
                //发票类型
                if (TextUtils.isEmpty(ticketType)) {
                    ToastUtils.showToast(this, "请选择发票类型");
                    return;
                }
                //发票抬头
                String ticketName = ticketNameInput.getText().toString().trim();
                // Every check below trims first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(ticketName)) {
                    ticketNameInput.setError("不能为空");
                    ticketNameInput.requestFocus();
                    return;
                }
                //发票号
                String ticketNo = "";
                // The ticket number is required only while its row is visible, which is only for
                // the company option. Otherwise an empty string is sent.
                if (ticketNoLayout.getVisibility() == View.VISIBLE) {
                    ticketNo = ticketNoInput.getText().toString().trim();
                    if (TextUtils.isEmpty(ticketNo)) {
                        ticketNoInput.setError("不能为空");
                        ticketNoInput.requestFocus();
                        return;
                    }
                }
                //邮件
                String email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    emailInput.setError("不能为空");
                    emailInput.requestFocus();
                    return;
                }
                //联系人
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    nameInput.setError("不能为空");
                    nameInput.requestFocus();
                    return;
                }
                //手机号
                String mobile = mobileInput.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    mobileInput.setError("不能为空");
                    mobileInput.requestFocus();
                    return;
                }
                //联系地址
                String address = addressInput.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    addressInput.setError("不能为空");
                    addressInput.requestFocus();
                    return;
                }
                loadingDialog.show();
                // Cancels any earlier submission so a second tap leaves only one request pending.
                if (request != null) {
                    request.cancel();
                }
                // The first argument is always an empty string; the checked type, the form fields
                // and itemId follow.
                request = appState.createTicketOrder(callback, "", ticketType, ticketNo, ticketName, email, name, mobile, address, itemId);
                appState.addToQueue(request);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = new TicketCallback(new BasicStatusParser(), this);
        loadingDialog = new DialogFactory(this).createDiyDialog();
        // Back does not cancel the dialog itself; the key listener below cancels the request and
        // closes the dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press while loading both aborts the request and closes the dialog, and
                // the form stays open for another try.
                if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                    if (request != null) {
                        request.cancel();
                    }
                    loadingDialog.dismiss();
                }
                return false;
            }
        });
        if (savedInstanceState == null) {
            itemId = getIntent().getStringExtra("id");
        } else {
            itemId = savedInstanceState.getString("id");
        }
        // With no id there is nothing to attach the request to. The activity finishes before the
        // layout is set, so initViews is skipped.
        if (TextUtils.isEmpty(itemId)) {
            finish();
        } else {
            setContentView(R.layout.activity_require_ticket);
            adjustTitleHeight(findViewById(R.id.ll_title));
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the request and closes the dialog before the window goes away, so no dialog
        // stays attached to a destroyed activity.
        if (request != null) {
            request.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // read back in onCreate when the activity is recreated
        outState.putString("id", itemId);
    }

    private class TicketCallback extends ResponseParser {


        public TicketCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            // Runs the base handling first, then closes the dialog; handleSuccess receives the
            // reply with true as its second argument.
            super.onResult(response, error);
            loadingDialog.dismiss();
            handleSuccess(response, true);
        }
    }
}
