/*
 * Shows the share status of one group-buy order, identified by an order id from the Intent or
 * saved state. onResume calls reload, which cancels any pending request and queues a tailor-status
 * request for that order. ShareTask turns the reply into PinHuoShareInfo and hands it to bindInfo.
 * bindInfo fills the title, countdown, group name and image, up to ten member avatars and the
 * remaining-people text, and moves the progress strip through updateProgress. The dialog, task and
 * views exist only once an order id is present; without one the activity finishes.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.parser.PinHuoShareParser;
import com.telvitec.jinuary.usershop.v1.type.PinHuoShareInfo;

// 用户拼货分享页
public class PinHuoShareActivity extends BaseActivity{
	/**
	 * Key for the order id in both the launching Intent and saved state; its text is the same as
	 * PinHuoCreateActivity.infoKey.
	 */
	public static String infoKey = "PinHuoCreateActivity_info";
	/**
	 * Rules page opened by the play-info click here and in PinHuoCreateActivity.
	 */
	public static String shareUrl = "http://shop.example/html/2.0/share-group.html";
	private PinHuoShareInfo shareInfo;
	private String orderId;
	private Dialog dialog;
	// 存放开团人头像的layout
	private LinearLayout memberLayout;
	// 进度layout
	private LinearLayout progressLayout;
	// 当前显示当前步骤图标的child及其原来的图片
	private ImageView currentStep;
	/**
	 * Original drawable of currentStep, kept so updateProgress can restore it when the highlight
	 * moves to another child.
	 */
	private Drawable stepImage;
	/**
	 * Pending status request, cancelled through releaseResources before each reload so only the
	 * newest reply reaches ShareTask.
	 */
	private RequestHandle<?> request;
	private ShareTask task;
	private TextView timeView;
	// 拼货（剩余拼货人数）
	private TextView infoView;
	private TextView titleView;
	private TextView tuanName;
	private ImageView tuanImage;

	/**
	 * Rebuilds memberLayout from scratch (removeAllViews) because every onResume reloads and calls
	 * this again. The status label is appended after the avatars.
	 */
	private void bindInfo(PinHuoShareInfo info) {
		titleView.setText("我参加的" + info.title + "拼货团");
		CountdownHelper.startCountdown(timeView, info.endDate);
		tuanName.setText(info.tuanName);
		ImageLoaderUtil.loadImage(null, info.tuanImg, tuanImage);
		
		// At most ten avatars: 12 members show 10, 3 members show 3.
		int showSize = Math.min(info.members.size(), 10);
		memberLayout.removeAllViews();
		for(int i=0; i<showSize; i++) {
			PinHuoShareInfo.PinHuoMember member = info.members.get(i);
			ImageView image = new ImageView(this);
			int size = getResources().getDimensionPixelOffset(R.dimen.photo_small_size);
			int margin = getResources().getDimensionPixelOffset(R.dimen.pad_10);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			ImageLoaderUtil.loadImage(null, member.img, image);
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(size, size);
			pa.setMargins(margin, margin, margin, margin);
			memberLayout.addView(image, pa);
		}
		TextView infoText = new TextView(this);
		LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		float textSize = getResources().getDimension(R.dimen.textdp_size_micro);
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// payNum at or above num means the group is full: step 4 and 已满. Otherwise it shows step 3
		// and the shortfall, e.g. num 5 and payNum 2 give 还差3人.
		if(info.payNum >= info.num) {
			updateProgress(4);
			infoText.setText("已满");
			infoText.setTextColor(getResources().getColor(R.color.text_red));
			infoView.setText("恭喜您拼团成功，点击分享，告诉小伙伴您拼到美食的喜悦吧！");
		}else{
			updateProgress(3);
			infoText.setText("还差"+(info.num-info.payNum)+"人");
			infoText.setTextColor(getResources().getColor(R.color.text_black_66));
			String orinfo = getResources().getString(R.string.pinhuo_share,
					(info.num-info.payNum));
			infoView.setText(orinfo);
		}
		memberLayout.addView(infoText, pa);
	}

	/**
	 * Each step spans three children of progressLayout. The first position*3 children are enabled
	 * and the rest disabled, and the child at index position*3-2 is cast to ImageView and given
	 * the current-step icon. Position 3 enables children 0–8 and marks child 7; position 4 enables
	 * 0–11 and marks child 10. Positions above 4 change nothing.
	 */
	private void updateProgress(int position) {
		if(position > 4) {
			return;
		}else{
			int num = position*3;
			int c = progressLayout.getChildCount();
			for(int i=0; i<c; i++) {
				if(i < num)
					progressLayout.getChildAt(i).setEnabled(true);
				else
					progressLayout.getChildAt(i).setEnabled(false);
				if(i==num-2) {
					ImageView step = (ImageView)progressLayout.getChildAt(i);
					// Swapping only when the marked child changes keeps stepImage from being
					// overwritten by the highlight drawable when the same position is applied
					// twice.
					if(step != currentStep) {
						if(currentStep != null)
							currentStep.setImageDrawable(stepImage);
						currentStep = step;
						stepImage = step.getDrawable();
						step.setImageResource(R.drawable.ic_pinhuo_current);
					}
				}
			}
		}
	}

	private void initViews() {
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ll_palyinfo).setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.tv_title);
		findViewById(R.id.btn_share).setOnClickListener(this);
		memberLayout = (LinearLayout)findViewById(R.id.ll_member);
		tuanName = (TextView)findViewById(R.id.tv_tuanName);
		tuanImage = (ImageView)findViewById(R.id.iv_tuan);
		infoView = (TextView)findViewById(R.id.tv_phinfo);
		timeView = (TextView)findViewById(R.id.tv_time);
		progressLayout = (LinearLayout)findViewById(R.id.ll_progress);
	}

	/**
	 * releaseResources dismisses the dialog and cancels the previous request before the new one is
	 * queued.
	 */
	@Override
	protected void reload() {
		releaseResources();
		request = appState.getTailorStatus(task, orderId);
		appState.addToQueue(request);
	}
	
	@Override
	protected void releaseResources() {
		super.releaseResources();
		dialog.dismiss();
		if(request != null)
			request.cancel();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_share:
			// A new helper on each click; it shares under type "order" with this order id.
			ShareGroupHelper shareHelper = new ShareGroupHelper(this);
			shareHelper.share("order", orderId);
			break;
		case R.id.ll_palyinfo:
			Intent intent1 = new Intent(this, WebActivity.class);
			intent1.putExtra("WebActivity_title", "拼团玩法");
			intent1.putExtra("WebActivity_url", shareUrl);
			startActivity(intent1);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the id comes from the saved Bundle written in onSaveInstanceState.
		if(savedInstanceState == null)
			orderId = getIntent().getStringExtra(infoKey);
		else
			orderId = savedInstanceState.getString(infoKey);
		// Finishing inside onCreate makes the system skip onStart and onResume, so reload never
		// runs while dialog and task are still null.
		if(TextUtils.isEmpty(orderId))
			finish();
		else{
			dialog = new DialogFactory(this).createDiyDialog();
			task = new ShareTask(new PinHuoShareParser(), this);
			setContentView(R.layout.activity_pinhuo_share);
			adjustTitleHeight(findViewById(R.id.ll_title));
			initViews();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// Fetches on every resume, so the status is current whenever the screen returns to the
		// front.
		reload();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(infoKey, orderId);
	}
	
	// 获取用户拼货分享信息
	private class ShareTask extends ResponseParser{

		public ShareTask(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}
		
		@Override
		protected void onResult(ResponseObject response, ErrorInfo info) {
			// Dismissing before delegating closes the dialog on error replies as well as on
			// success.
			if(dialog != null)
				dialog.dismiss();
			super.onResult(response, info);
			// Only a PinHuoShareInfo reply is bound; null or any other type leaves the screen as
			// it was.
			if(response != null && (response instanceof PinHuoShareInfo)) {
				shareInfo = (PinHuoShareInfo)response;
				bindInfo(shareInfo);
			}
		}
		
	}
}
