/*
 * Loads one ticket order by id, shows its details as read-only fields, and sends a submit request
 * with optional express fields. onCreate takes the id from the intent or from saved state and
 * finishes at once when it is empty; otherwise it inflates the layout, wires the views in
 * initViews and calls reload, whose TicketInfoCallback fills the fields and hides the loading
 * overlay. The radio group shows or hides the express rows, and OK checks only the visible rows
 * before queuing a submit. TicketSubmitCallback closes the screen with result 0 when the status is
 * "_0000". Each new load or submit cancels the earlier one of its kind, and finish or the back key
 * on the loading dialog cancels a pending submit.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.KeyboardUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.OrderTicketInfo;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;

public class SendTicketActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	public String tag = getClass().getSimpleName();

	/**
	 * Empty until onCreate sets it from the "id" extra or the saved Bundle; an empty or null value
	 * makes onCreate finish before any view exists.
	 */
	private String ticketId = "";
	private EditText nameEdit, mobileEdit, addressEdit, emailEdit,
			ticketNameEdit, ticketNoEdit, ticketTypeEdit;
	private EditText expressEdit, expressNameEdit;
	private String ticketType = "1";

	private RadioGroup ticketTypeGroup;
	private LinearLayout ticketNoLayout, expressLayout, expressNameLayout;

	/**
	 * Kept so that a newer request can cancel one still pending; submitRequest is also cancelled
	 * in finish and by the back key on the loading dialog.
	 */
	private RequestHandle<?> loadRequest, submitRequest;
	private TicketSubmitCallback submitCallback;
	private Dialog loadingDialog;

	/**
	 * Must run after setContentView, because every lookup here reads the inflated
	 * activity_send_ticket layout.
	 */
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("发票");
		// contentView is an inherited field, pointed here at the loading overlay;
		// TicketInfoCallback hides it when any result arrives.
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);

		nameEdit = (EditText) findViewById(R.id.et_name);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
		addressEdit = (EditText) findViewById(R.id.et_address);
		emailEdit = (EditText) findViewById(R.id.et_email);
		ticketNameEdit = (EditText) findViewById(R.id.et_ticket_name);
		ticketNoEdit = (EditText) findViewById(R.id.et_ticket_no);

		expressEdit = (EditText) findViewById(R.id.et_express);
		expressNameEdit = (EditText) findViewById(R.id.et_express_name);
		ticketTypeEdit = (EditText) findViewById(R.id.et_ticket_type);

		// These fields are filled from the server response and are for display only; the two
		// express inputs stay editable.
		nameEdit.setEnabled(false);
		mobileEdit.setEnabled(false);
		addressEdit.setEnabled(false);
		emailEdit.setEnabled(false);
		ticketNameEdit.setEnabled(false);
		ticketNoEdit.setEnabled(false);
		ticketTypeEdit.setEnabled(false);
		findViewById(R.id.tv_ok).setOnClickListener(this);

		ticketTypeGroup = (RadioGroup) findViewById(R.id.rg_ticket_type);
		ticketNoLayout = (LinearLayout) findViewById(R.id.ll_ticket_no);
		expressLayout = (LinearLayout) findViewById(R.id.ll_express);
		expressNameLayout = (LinearLayout) findViewById(R.id.ll_express_name);
		ticketTypeGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void finish() {
		if (submitRequest != null) {
			submitRequest.cancel();
		}

		KeyboardUtils.hideKeyboard(nameEdit, this);
		super.finish();
	}

	@Override
	protected void reload() {
		if (loadRequest != null) {
			loadRequest.cancel();
		}

		Type type = new TypeToken<OrderTicketInfo>() {
		}.getType();
		loadRequest = appState.getTicketOrder(new TicketInfoCallback(this, type), ticketId);
		appState.addToQueue(loadRequest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only rb_elec hides the express rows; any other checked id shows them. onClick uses the
		// visibility of expressLayout to decide whether express input is required.
		if (checkedId == R.id.rb_elec) {
			expressLayout.setVisibility(View.GONE);
			expressNameLayout.setVisibility(View.GONE);
		} else {
			expressLayout.setVisibility(View.VISIBLE);
			expressNameLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_ok:
			// Both stay empty strings when the express rows are hidden, so the submit then sends
			// empty values.
			String expressData = "", expressName = "";
			if (expressLayout.getVisibility() == View.VISIBLE) {
				expressData = expressEdit.getText().toString().trim();
				// break leaves the switch without sending; only the first empty field gets the
				// error and the focus.
				if (TextUtils.isEmpty(expressData)) {
					expressEdit.setError("不能为空");
					expressEdit.requestFocus();
					break;
				}

				expressName = expressNameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(expressName)) {
					expressNameEdit.setError("不能为空");
					expressNameEdit.requestFocus();
					break;
				}
			}

			// Drops an earlier submit, so that only the newest request reaches the shared
			// callback.
			if (submitRequest != null) {
				submitRequest.cancel();
			}

			submitRequest = appState.sendTicketOrder(submitCallback, ticketId, expressData,
					expressName);
			// The request is queued, and the dialog shown, only for a logged-in user.
			// submitRequest is replaced either way.
			if (LoginHelper.isLoggedIn(this)) {
				loadingDialog.show();
				appState.addToQueue(submitRequest);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One callback instance serves every submit; BasicStatusParser makes onResult receive a
		// BasicStatus.
		submitCallback = new TicketSubmitCallback(new BasicStatusParser(), this);
		loadingDialog = new DialogFactory(this).createDiyDialog();
		// Back cannot dismiss the dialog; the key listener below cancels the pending submit
		// instead, and returning false leaves the key to the dialog's own handling.
		loadingDialog.setCancelable(false);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (loadingDialog.isShowing()) {
						if (submitRequest != null) {
							submitRequest.cancel();
						}
					}
				}

				return false;
			}

		});

		// A fresh launch reads the intent; after recreation the id comes from the Bundle that
		// onSaveInstanceState writes under the same "id" key.
		if (savedInstanceState == null) {
			ticketId = getIntent().getStringExtra("id");
		} else {
			ticketId = savedInstanceState.getString("id");
		}

		if (TextUtils.isEmpty(ticketId)) {
			finish();
		} else {
			setContentView(R.layout.activity_send_ticket);
			adjustTitleHeight(findViewById(R.id.ll_title));
			initViews();
			reload();
		}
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
		// Keeps ticketId across recreation, so the same order is reloaded.
		outState.putString("id", ticketId);
	}

	/**
	 * Handles the submit reply: it calls super first, then always dismisses the loading dialog.
	 * Only status "_0000" shows the server message and closes the screen; any other status or a
	 * null result leaves the screen open.
	 */
	private class TicketSubmitCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

		public TicketSubmitCallback(
				ResponseParser<? extends ResponseObject> responseParser,
				Context context) {
			super(responseParser, context);
		}

		@Override
		protected void onResult(ResponseObject rspObj, ErrorInfo error) {
			super.onResult(rspObj, error);
			loadingDialog.dismiss();

			if (rspObj != null && rspObj instanceof BasicStatus) {
				BasicStatus basicStatus = (BasicStatus) rspObj;
				if (basicStatus.status.equals("_0000")) {
					ToastUtils.showLongToast(context, basicStatus.msg);
					// Result code 0 with an empty Intent tells the caller that the submit
					// succeeded.
					setResult(0, new Intent());
					finish();
				}
			}
		}

	}

	private class TicketInfoCallback extends
			StatusResponseHandler<OrderTicketInfo> {

		public TicketInfoCallback(Context context, Type clsType) {
			super(context, clsType);
		}

		@Override
		protected void onResult(ResponseObject rspObj, ErrorInfo error) {
			// The overlay is hidden on success and on failure alike.
			contentView.setVisibility(View.GONE);

			if (rspObj != null && rspObj instanceof OrderTicketInfo) {
				OrderTicketInfo ticketInfo = (OrderTicketInfo) rspObj;
				nameEdit.setText(ticketInfo.name);
				mobileEdit.setText(ticketInfo.mobile);
				addressEdit.setText(ticketInfo.address);

				// ticket_class 1 and 2 each get their own label, and any other value, 0 included,
				// falls to the third. For example, 2 picks the second label and, below, hides the
				// ticket number row, which only class 1 shows.
				if (ticketInfo.ticket_class == 1) {
					ticketTypeEdit.setText("公司");
				} else if (ticketInfo.ticket_class == 2) {
					ticketTypeEdit.setText("机关");
				} else {
					ticketTypeEdit.setText("个人");
				}

				ticketNameEdit.setText(ticketInfo.ticket_name);
				if (ticketInfo.ticket_class == 1) {
					ticketNoLayout.setVisibility(View.VISIBLE);
					ticketNoEdit.setText(ticketInfo.ticket_no);
				} else {
					ticketNoLayout.setVisibility(View.GONE);
				}

				emailEdit.setText(ticketInfo.email);
			} else {
				// Reached for a null result or for any type other than OrderTicketInfo.
				showFailNetDefault();
			}
		}
	}
}
