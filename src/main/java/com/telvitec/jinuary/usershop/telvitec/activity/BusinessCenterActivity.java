/*
 * Seller-center menu screen. onCreate shows the layout and title and routes clicks on the back
 * button and five entry rows to this activity. onClick maps the tapped row's id to a target screen
 * and starts it. onResume reads the shared AppConstants.userInfo on every return and shows or
 * hides rows according to shop_level and confirm_brand_id.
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

public class BusinessCenterActivity extends BaseActivity {


	@Override
	public void onClick(View view){
		super.onClick(view);
		// Stays null for any id not listed, including the back button, so the guard below starts
		// nothing for those views.
		Intent intent = null;
		switch (view.getId()){
		case R.id.tv_business_auth://商家认证
			intent = new Intent(this, BusinessEditActivity.class);
			break;
		case R.id.tv_business_info://商家信息
			intent = new Intent(this, BusinessInfoActivity.class);
			break;
		case R.id.tv_sale_goods://售卖商品
			intent = new Intent(this, OrderSaleActivity.class);
			break;
		case R.id.tv_transform://中转中心
			intent = new Intent(this, TransCenterActivity.class);
			break;
		case R.id.tv_goods_manager://商品管理
			intent = new Intent(this, BusinessManagerActivity.class);
			break;
		default:
			break;
		}
		if(intent != null)
			startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bussiness_center);
		adjustTitleHeight(findViewById(R.id.ll_title));
		((TextView)findViewById(R.id.tv_title)).setText("卖家中心");
		// This activity is the listener, so every click here is dispatched through onClick above.
		findViewById(R.id.ib_back).setOnClickListener(this);

		findViewById(R.id.tv_business_auth).setOnClickListener(this);
		findViewById(R.id.tv_business_info).setOnClickListener(this);
		findViewById(R.id.tv_sale_goods).setOnClickListener(this);
		findViewById(R.id.tv_transform).setOnClickListener(this);
		findViewById(R.id.tv_goods_manager).setOnClickListener(this);

	}

	@Override
	protected void reload(){

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so changes to the shared userInfo show on return;
		// BusinessEditActivity, for example, sets shop_level to 2 after a successful application.
		UserInfo userInfo = AppConstants.userInfo;
		if(userInfo != null){

			// Goods manager, shop info and certification are made visible first, so that the
			// shop_level branch below hides only what the current level needs hidden.
			findViewById(R.id.tv_goods_manager).setVisibility(View.VISIBLE);
			findViewById(R.id.li_goods_manager).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_business_info).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_business_auth).setVisibility(View.VISIBLE);

			// Level 0 hides shop info, level 1 hides certification, and any other value (such as
			// 2) hides both certification and goods manager.
			if(userInfo.shop_level == 0){
				findViewById(R.id.tv_business_info).setVisibility(View.GONE);
			}else if(userInfo.shop_level == 1){
				findViewById(R.id.tv_business_auth).setVisibility(View.GONE);
			}else{
                findViewById(R.id.tv_business_auth).setVisibility(View.GONE);
				findViewById(R.id.tv_goods_manager).setVisibility(View.GONE);
			}


			// The transfer-center rows are only ever made visible here, never hidden, so for
			// non-positive ids they keep their layout visibility.
			if(userInfo.confirm_brand_id > 0){
				findViewById(R.id.tv_transform).setVisibility(View.VISIBLE);
				findViewById(R.id.li_transform).setVisibility(View.VISIBLE);
			}
		}
	}
}
