/*
 * Shows the account details held in AppConstants.userInfo and links to real-name verification and
 * bank-card binding. onCreate finishes at once when no user is set. Otherwise it fills the bound
 * and mobile fields, and for the real-name and bank sections it shows either the stored details or
 * a clickable bind row. onClick sends those bind rows to their screens. reload is empty, so the
 * screen reflects userInfo as it was at creation.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.activity.XDBindBankActivity;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

public class AccountActivity extends BaseActivity{

	/**
	 * Reference taken from AppConstants.userInfo in onCreate; every field shown on screen is read
	 * from it there.
	 */
	private UserInfo user;
	private LinearLayout realLayout, realBindLayout, bankLayout, bankBindLayout;
	private TextView boundText, mobileText, realNameText, realNoText, bankNoText, bankNameText;
	
	@Override
	protected void reload() {
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first. Then only the two bind rows produce an Intent; any other id
		// leaves it null and nothing is started.
		super.onClick(v);
		Intent it = null;
		if(v.getId() == R.id.ll_bank_bind){//绑定银行卡
			it = new Intent(this, XDBindBankActivity.class);
		}
		if(v.getId() == R.id.ll_real_bind){//实名认证
			it = new Intent(this, RealAuthActivity.class);
		}
		if(it != null){
			startActivity(it);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		adjustTitleHeight(findViewById(R.id.ll_title));
		user = AppConstants.userInfo;
		// The early return matters because every later line dereferences user.
		if(user == null){
			finish();
			return;
		}
		
		realLayout = (LinearLayout) findViewById(R.id.ll_real);
		realBindLayout = (LinearLayout) findViewById(R.id.ll_real_bind);
		bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
		bankBindLayout = (LinearLayout) findViewById(R.id.ll_bank_bind);
		
		boundText = (TextView) findViewById(R.id.tv_bound);
		mobileText = (TextView) findViewById(R.id.tv_mobile);
		realNameText = (TextView) findViewById(R.id.tv_real_name);
		realNoText = (TextView) findViewById(R.id.tv_real_no);
		bankNoText = (TextView) findViewById(R.id.tv_bank_no);
		bankNameText = (TextView) findViewById(R.id.tv_bank_cn);
		
		boundText.setText(user.bound);
		mobileText.setText(user.mobile_no);
		// An empty realName counts as unverified: only the bind row is shown, and it is the only
		// real-name view given a click listener.
		if(TextUtils.isEmpty(user.realName)){
			realBindLayout.setVisibility(View.VISIBLE);
			realBindLayout.setOnClickListener(this);
			realLayout.setVisibility(View.GONE);
		}else{
			realLayout.setVisibility(View.VISIBLE);
			realBindLayout.setVisibility(View.GONE);
			realNameText.setText(user.realName);
			realNoText.setText(user.credentNo);
		}
		
		// A bank number of "0" is treated the same as an empty one, so the bind row shows instead
		// of the bank name and number.
		if(TextUtils.isEmpty(user.bankNumber) || user.bankNumber.equals("0")){
			bankBindLayout.setVisibility(View.VISIBLE);
			bankLayout.setVisibility(View.GONE);
			bankBindLayout.setOnClickListener(this);
		}else{
			bankLayout.setVisibility(View.VISIBLE);
			bankBindLayout.setVisibility(View.GONE);
			bankNameText.setText(user.bank);
			bankNoText.setText(user.bankNumber);
		}
		
		((TextView)findViewById(R.id.tv_title)).setText("账户信息");
		findViewById(R.id.ib_back).setOnClickListener(this);
	}
	
}
