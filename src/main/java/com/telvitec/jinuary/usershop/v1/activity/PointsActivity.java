/*
 * Shows the user's points balances, a grid of goods redeemable for points, and two explanatory
 * lines with colored spans. onCreate builds the tasks and loading dialog, calls initViews, then
 * reload, which queues the points request. PointsTask stores the reply in pointsInfo, refills the
 * grid through the shared goodsList and updates both balances. Tapping exchange sends pointsInfo
 * to PointsCouponActivity and copies the returned balances back. Tapping share queues a QR-code
 * request, and QrCodeTask opens the image in PictureForUrlActivity; the points and QR requests
 * keep separate handles.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.MyGridView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.parser.PointsParser;
import com.telvitec.jinuary.usershop.v1.parser.PointsQRParser;
import com.telvitec.jinuary.usershop.v1.type.PointsInfo;
import com.telvitec.jinuary.usershop.v1.type.PointsInfo.PointsList;
import com.telvitec.jinuary.usershop.v1.type.PointsQRInfo;

import java.util.ArrayList;
import java.util.List;

public class PointsActivity extends BaseActivity{
	// 兑换优惠券页面的请求码，返回结果为修改后的PointsInfo
	private final int requestCode = 1;
	private MyGridView gridView;
	private GoodsAdapter adapter;
	// 拥有积分
	private TextView integralView;
	private TextView buyIntegralView;
	// 兑换优惠券
	private TextView exchangeView;
	// 兑换说明，使用代码设置文字样式
	private TextView ex1View;
	private TextView ex2View;
	/**
	 * Read in onCreate before initViews, because GoodsAdapter's constructor uses it to size items.
	 */
	private int screenWidth;
	private PointsInfo pointsInfo;
	/**
	 * Shared with GoodsAdapter: PointsTask refills this same list and calls notifyDataSetChanged
	 * rather than making a new adapter.
	 */
	private List<PointsList> goodsList;
	private PointsTask pointsTask;
	private QrCodeTask qrTask;
	/**
	 * Separate handles let reload cancel only the points request and releaseResources cancel the
	 * QR one.
	 */
	private RequestHandle<?> pointsRequest;
	private RequestHandle<?> qrRequest;
	private Dialog loadingDialog;

	/**
	 * contentView here is the loading overlay, made visible until PointsTask's first reply hides
	 * it.
	 */
	private void initViews() {
		contentView = findViewById(R.id.fl_loading);
		contentView.setVisibility(View.VISIBLE);
		findViewById(R.id.ib_back).setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText("积分兑换");
		
		ex1View = (TextView)findViewById(R.id.tv_ex1);
		ex2View = (TextView)findViewById(R.id.tv_ex2);
		SpannableString string = new SpannableString("兑换商品  请联系客服微信：13800000000");
		// Spans start at index 4, right after the four characters 兑换商品, so everything from the two
		// spaces to the end is drawn at 80% size and in red.
		string.setSpan(new RelativeSizeSpan(0.8f), 4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)),
				4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ex1View.setText(string);
		SpannableString string1 = new SpannableString("优惠券兑换请点击上方“兑换优惠券”按钮进行兑换！");
		// Indexes 10 to 17 (end exclusive) cover “兑换优惠券” together with both quotation marks, which
		// are drawn red.
		string1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_red)),
				10, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ex2View.setText(string1);
		
		integralView = (TextView)findViewById(R.id.tv_integral);
		buyIntegralView = (TextView)findViewById(R.id.tv_buy_integral);
		exchangeView = (TextView)findViewById(R.id.tv_exchange);
		exchangeView.setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		
		gridView = (MyGridView)findViewById(R.id.gridview);
		gridView.setFocusable(false);
		// Starts on the still-empty goodsList; rows appear once PointsTask fills it.
		adapter = new GoodsAdapter(goodsList, this);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * The dialog is shown first, releaseResources cancels any earlier QR request so repeated taps
	 * keep one in flight, and QrCodeTask dismisses the dialog on the reply.
	 */
	private void showQrCode() {
		loadingDialog.show();
		releaseResources();
		qrRequest = appState.getQRImage(qrTask);
		appState.addToQueue(qrRequest);
	}
	
	/**
	 * Needs a non-null pointsInfo; callers reach it only after PointsTask has set it, since the
	 * exchange screen opens only when pointsInfo exists.
	 */
	private void refreshIntegral() {
		integralView.setText(String.valueOf(pointsInfo.integral));
		buyIntegralView.setText(String.valueOf(pointsInfo.buy_integral));
	}
	
	/**
	 * Cancelling an outstanding points request first makes a reload replace the fetch rather than
	 * duplicate it.
	 */
	@Override
	protected void reload() {
		if(pointsRequest != null)
			pointsRequest.cancel();
		pointsRequest = appState.getPointsList(pointsTask);
		appState.addToQueue(pointsRequest);
	}
	
	@Override
	protected void releaseResources() {
		super.releaseResources();
		if(qrRequest != null)
			qrRequest.cancel();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The literal 1 matches the requestCode field used in onClick. Only the two balances are
		// copied back; goods and the exchange list stay from the last fetch.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			if(data != null) {
				PointsInfo info = (PointsInfo)data.getSerializableExtra("info");
				if(info != null) {
					pointsInfo.integral = info.integral;
					pointsInfo.buy_integral = info.buy_integral;
					refreshIntegral();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_exchange:
			// Does nothing until the first points reply has arrived.
			if(pointsInfo != null) {
				Intent intent = new Intent(this, PointsCouponActivity.class);
				intent.putExtra("info", pointsInfo);
				startActivityForResult(intent, requestCode);
			}
			break;
		case R.id.tv_share:
			showQrCode();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ScreenUtils.getScreenWidth(this);
		goodsList = new ArrayList<PointsList>();
		setContentView(R.layout.activity_points);
		adjustTitleHeight(findViewById(R.id.ll_title));
		pointsTask = new PointsTask(new PointsParser(), this);
		qrTask = new QrCodeTask(new PointsQRParser(), this);
		loadingDialog = new DialogFactory(this).createDiyDialog();
		// Returning true consumes every key, so back does not close the dialog by itself. Back
		// instead cancels the pending QR request through releaseResources.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					releaseResources();
				}
				return true;
			}
		});
		initViews();
		// The one initial fetch happens here, not in onResume; later balance changes arrive
		// through onActivityResult.
		reload();
	}
	
	// 商品列表适配器
	private class GoodsAdapter extends BaseListAdapter<PointsList>{
		// 每个商品项的宽度
		private int itemWidth;
		
		public GoodsAdapter(List<PointsList> items, Context context) {
			super(items, context);
			// Two columns: half the screen minus pad_10, e.g. a 1080 px screen with 20 px padding
			// gives 520 px per item.
			itemWidth = screenWidth/2 - getResources().getDimensionPixelOffset(R.dimen.pad_10);
		}

		/**
		 * A fresh view is inflated for every position and convertView is ignored, which is why the
		 * ViewHolder lint warning is suppressed.
		 */
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.item_points_goods, null);
			TextView integralView = (TextView)view.findViewById(R.id.tv_integral);
			TextView nameView = (TextView)view.findViewById(R.id.tv_name);
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_photo);
			PointsInfo.PointsList goods = list.get(position);
			nameView.setText(goods.name);
			// The last two characters, 积分, are drawn at 60% size: integral 120 gives "120积分" with
			// the span over indices 3 to 5.
			String pointsStr = goods.integral + "积分";
			SpannableString ss = new SpannableString(pointsStr);
			ss.setSpan(new RelativeSizeSpan(0.6f), pointsStr.length()-2,
					pointsStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			integralView.setText(ss);
			
			ImageOptions.imageLoader.displayImage(goods.pic, imageView, ImageOptions.exactOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View target) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View target, Bitmap loadedImage) {
					// Only the right half of the loaded bitmap is shown: a 400×300 image becomes
					// the 200×300 region starting at x 200.
					if(loadedImage != null) {
						Bitmap bitmap = Bitmap.createBitmap(loadedImage, loadedImage.getWidth()/2, 0,
								loadedImage.getWidth()/2, loadedImage.getHeight());
						ImageView imageView = (ImageView)target;
						imageView.setImageBitmap(bitmap);
					}
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View target, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View target) {
				}
			});
			// AbsListView params fix each grid cell to itemWidth while the height follows the
			// content.
			view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			return view;
		}
		
	}
	
	// 获取推广二维码
	private class QrCodeTask extends com.telvitec.jinuary.usershop.callback.ResponseParser{

		public QrCodeTask(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}
		
		@Override
		protected void onResult(ResponseObject response, ErrorInfo info) {
			// The dialog is dismissed on every reply. A PointsQRInfo with an empty pic shows a
			// toast; otherwise the image URL opens in PictureForUrlActivity.
			super.onResult(response, info);
			loadingDialog.dismiss();
			if(response != null && (response instanceof PointsQRInfo)) {
				PointsQRInfo qrInfo = (PointsQRInfo)response;
				if(TextUtils.isEmpty(qrInfo.pic))
					ToastUtils.showLongToast(context, "获取图片失败，请稍候再试");
				else{
					Intent intent = new Intent(context, PictureForUrlActivity.class);
					intent.putExtra("url", qrInfo.pic);
					intent.putExtra("title", "我的推广二维码");
					startActivity(intent);
				}
			}
		}
		
	}
	
	// 获取积分基本信息
	private class PointsTask extends com.telvitec.jinuary.usershop.callback.ResponseParser{

		public PointsTask(
				com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}
		
		@Override
		protected void onResult(ResponseObject response, ErrorInfo info) {
			// Both the loading overlay and the failure view are hidden on any reply. The failure
			// view is shown again only for an error with no earlier pointsInfo, so a failed
			// refresh keeps showing the old data.
			super.onResult(response, info);
			if(contentView != null)
				contentView.setVisibility(View.GONE);
			if(failNetView != null)
				failNetView.setVisibility(View.GONE);
			if(response != null && (response instanceof PointsInfo)) {
				pointsInfo = (PointsInfo)response;
				// The exchange button is visible only when the reply's list is non-empty.
				if(!pointsInfo.list.isEmpty())
					exchangeView.setVisibility(View.VISIBLE);
				else
					exchangeView.setVisibility(View.GONE);
				// An empty goods list leaves the previous grid contents in place rather than
				// clearing them.
				if(!pointsInfo.goods.isEmpty()) {
					goodsList.clear();
					goodsList.addAll(pointsInfo.goods);
					adapter.notifyDataSetChanged();
				}
				refreshIntegral();
			}
			if(info != null && pointsInfo == null)
				showFailNet(R.id.viewStub, true);
		}
	}
}
