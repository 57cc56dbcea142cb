/*
 * Menu screen for confirming entitlements. It has three entries: two open list screens
 * (GoodsConfirmListActivity and TransOrderListActivity) and the scan entry opens nothing.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

public class TransCenterActivity extends BaseActivity
{
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void reload()
	{

	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		// intent stays null for the scan entry and any other id, so the final check launches
		// nothing for them.
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.tv_scan_qrcode: 
			break;
		case R.id.tv_cp_confirm:
			//权益确认-商品权益
			intent = new Intent(this, GoodsConfirmListActivity.class);
			break;
		case R.id.tv_trans_confirm: 
			//权益确认-转移权益
			intent = new Intent(this, TransOrderListActivity.class);
			break;
		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trans_center);
		adjustTitleHeight(findViewById(R.id.ll_title));

		UserInfo user = AppConstants.userInfo;

		((TextView)findViewById(R.id.tv_title)).setText("权益确认");

		// Every entry shares this activity's onClick, which also passes back taps on to
		// BaseActivity.
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.tv_cp_confirm).setOnClickListener(this);
		findViewById(R.id.tv_trans_confirm).setOnClickListener(this);
		findViewById(R.id.tv_scan_qrcode).setOnClickListener(this);
	}
}
