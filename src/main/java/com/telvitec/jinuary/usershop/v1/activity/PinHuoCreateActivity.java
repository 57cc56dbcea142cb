/*
 * Shows a group-buy (拼货团) screen for one GroupListInfo, taken from the launching Intent or
 * restored from saved state. onCreate finishes at once when there is none; otherwise it inflates
 * the layout, and initViews fills the title, HTML info, shop image, placeholder avatars and the
 * remaining-people text. onSaveInstanceState writes the same object back under infoKey for the
 * next onCreate. Clicks share the group by tg_id, open ShopGroup1Activity with that tg_id, or open
 * the rules page using PinHuoShareActivity.shareUrl.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;

// 拼货团页面
public class PinHuoCreateActivity extends BaseActivity{
	/**
	 * Key for the GroupListInfo in both the launching Intent and the saved Bundle, so one constant
	 * serves first start and recreation.
	 */
	public static String infoKey = "PinHuoCreateActivity_info";
	private GroupListInfo group;
	private ImageView face;
	private TextView name;
	private TextView info;
	// 拼货（剩余拼货人数）
	private TextView phInfo;
	// 存放开团人头像的layout
	private LinearLayout memberLayout;
	// 进度layout
	private LinearLayout progressLayout;
	/**
	 * Built on the first share click and reused for later clicks.
	 */
	private ShareGroupHelper shareHelper;

	/**
	 * Nothing to refetch here, since every field shown comes from the passed GroupListInfo.
	 */
	@Override
	protected void reload() {
		
	}

	/**
	 * Must run after setContentView and only with a non-null group, because it reads group fields
	 * directly. tailorGroupNum is both formatted into text and parsed as an int, so a non-numeric
	 * value throws NumberFormatException.
	 */
	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ll_palyinfo).setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText("拼货团");
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_create).setOnClickListener(this);
		memberLayout = (LinearLayout)findViewById(R.id.ll_member);
		face = (ImageView)findViewById(R.id.iv_face);
		name = (TextView)findViewById(R.id.tv_name);
		info = (TextView)findViewById(R.id.tv_info);
		phInfo = (TextView)findViewById(R.id.tv_phinfo);
		name.setText(group.title);
		info.setText(Html.fromHtml(group.info));
		ImageLoaderUtil.loadImageWithClick(this, group.shop_img, face);
		String orinfo = getResources().getString(R.string.pinhuo_info, group.tailorGroupNum);
		phInfo.setText(orinfo);
		
		// At most five default avatars are drawn: "3" gives three, "8" gives five, and zero or a
		// negative count gives none.
		int showSize = Math.min(Integer.parseInt(group.tailorGroupNum), 5);
		for(int i=0; i<showSize; i++) {
			ImageView image = new ImageView(this);
			int size = getResources().getDimensionPixelOffset(R.dimen.photo_small_size);
			int margin = getResources().getDimensionPixelOffset(R.dimen.pad_10);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(R.drawable.ic_user_default);
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(size, size);
			pa.setMargins(margin, margin, margin, margin);
			memberLayout.addView(image, pa);
		}
		// Trailing label after the avatars, e.g. 还差3人 when tailorGroupNum is "3".
		TextView infoText = new TextView(this);
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		infoText.setText("还差"+group.tailorGroupNum+"人");
		memberLayout.addView(infoText, pa);
		progressLayout = (LinearLayout)findViewById(R.id.ll_progress);
		// Every child of the progress strip is disabled, so no step shows as reached on this
		// screen.
		int c = progressLayout.getChildCount();
		for(int i=0; i<c; i++) {
			progressLayout.getChildAt(i).setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_share:
			if(shareHelper == null) {
				shareHelper = new ShareGroupHelper(this);
			}
			// Shares under type "tg" with the group id; the share screen instead uses "order" with
			// an order id.
			shareHelper.share("tg", group.tg_id);
			break;
		case R.id.btn_create:		
            Intent intent = new Intent(this, ShopGroup1Activity.class);
            intent.putExtra(ShopGroup1Activity.SHOP_GROUP_INFO_KEY, group.tg_id);
            startActivity(intent);
	        break;
		case R.id.ll_palyinfo:
			Intent intent1 = new Intent(this, WebActivity.class);
			intent1.putExtra("WebActivity_title", "拼团玩法");
			intent1.putExtra("WebActivity_url", PinHuoShareActivity.shareUrl);
			startActivity(intent1);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved Bundle is read, so the object written in onSaveInstanceState
		// is used rather than the original extra.
		if(savedInstanceState == null)
			group = (GroupListInfo)getIntent().getSerializableExtra(infoKey);
		else
			group = (GroupListInfo)savedInstanceState.getSerializable(infoKey);
		// Without a group the activity finishes before setContentView, and initViews, which
		// dereferences group, is skipped.
		if(group == null)
			finish();
		else{
			setContentView(R.layout.activity_pinhuo_create);
			adjustTitleHeight(findViewById(R.id.include));
			initViews();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(infoKey, group);
	}
}
