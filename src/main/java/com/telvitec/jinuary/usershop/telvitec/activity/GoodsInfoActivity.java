/*
 * Shows the details of one card, fetched from the server by id, and offers buy, call and share
 * actions for it. onCreate reads the id and title from the intent or the saved state, builds one
 * GoodsInfoCallback and binds the views; reload() then cancels any earlier request and queues a
 * new one. When a GoodsInfo arrives, the callback stores it in goodsInfo and showGoodsInfo
 * rebuilds the attribute rows and the brand detail section. The buy, call and share actions all do
 * nothing until goodsInfo is set; buy opens a bottom dialog with a quantity picker that starts
 * BuyOrderActivity.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.ui.ImageLoaderHelper;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.BrandDetailInfo;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;
import com.telvitec.jinuary.usershop.type.ShareResultInfo;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Desciption: 商品详情
 */
public class GoodsInfoActivity extends BaseActivity {
	/**
	 * Passed to the details request, and written to and read from the saved state so that a
	 * recreated activity reloads the same item.
	 */
	private String goodsId;
	private String goodsTitle;
	private RequestHandle<?> request;
	/**
	 * Created once in onCreate and reused by every reload() call.
	 */
	private GoodsInfoCallback responseHandler;
	private LinearLayout goodsContainer;
	private LinearLayout brandContainer;
	/**
	 * Null until the first GoodsInfo response arrives; each click action checks it before use.
	 */
	private GoodsInfo goodsInfo;
	private ImageView photoView;
	/**
	 * Built on the first buy tap and reused after that, so its name, picture and price come from
	 * the goodsInfo of that first tap.
	 */
	private Dialog buyDialog;
	private TextView numView;
	/**
	 * Starts at 1 and keeps its value between openings of the dialog.
	 */
	private int buyNum=1;

	private class GoodsInfoCallback extends StatusResponseHandler<GoodsInfo> {
		public GoodsInfoCallback(final Context context, final Type objectType) {
			super(context, objectType);
		}

		@Override
		protected void onResult(final ResponseObject response,
				final ErrorInfo error) {
			// Only a GoodsInfo response updates the screen; any other result leaves the current
			// content as it is.
			if (response != null && response instanceof GoodsInfo) {
				goodsInfo = (GoodsInfo) response;
				showGoodsInfo(goodsInfo);
			}
		}
	}

	private void showGoodsInfo(final GoodsInfo data) {
		// The first two children come from the layout and are kept. Rows from an earlier call are
		// removed so that a reload does not add them twice; for example, 8 children means 6 are
		// removed from index 2.
		if(goodsContainer.getChildCount()>2){
			goodsContainer.removeViews(2, goodsContainer.getChildCount() - 2);
		}
		ImageOptions.imageLoader.displayImage(data.b_pic, photoView, ImageOptions.rgbOptions);
		// Each value of i picks one row, and rows are added in i order. Index 3 adds the extra
		// entries in its place, and index 8 adds a row only when from_mobile is non-empty.
		for (int i = 0; i < 10; i++) {
			View itemView = View.inflate(this, R.layout.item_goods_info, null);
			View v = new View(this);
			v.setBackgroundColor(getResources().getColor(R.color.line_ec));
			TextView nameTextView = (TextView) itemView
					.findViewById(R.id.tv_attr);
			TextView valueTextView = (TextView) itemView
					.findViewById(R.id.tv_name);
			String name = "";
			String value = "";
			if (i == 0){
				name = "卡名称";
				value = data.title;
			} else if (i == 1){
				name = "卡类型";
				// A card_type of "0" shows as an electronic card, and any other value shows as a
				// physical card.
				if(data.card_type.equals("0")){
					value="电子卡";
				}else{
					value="实物卡";
				}
			} else if (i == 2){
				name = "消费类型";
				value = data.goods_type_name;
			} else if (i == 3) {
				List<String> datas = data.extra;
				// Each extra entry is split at ':' and shown as a name/value row. For example,
				// "Size:Large" gives "Size" and "Large", "a:b:c" shows "a" and "b", and an entry
				// with no colon is skipped.
				for (int j = 0; j < datas.size(); j++) {
					String item = datas.get(j);
					String [] arr=item.split(":");
					if (arr.length > 1) {
						View itemV = View.inflate(this,
								R.layout.item_goods_info, null);
						View vv = new View(this);
						vv.setBackgroundColor(getResources().getColor(
								R.color.line_ec));
						TextView nameV = (TextView) itemV
								.findViewById(R.id.tv_attr);
						TextView valueV = (TextView) itemV
								.findViewById(R.id.tv_name);
						nameV.setText(arr[0]);
						valueV.setText(arr[1]);
						goodsContainer.addView(itemV);
						LayoutParams params_v = new LayoutParams(
								LayoutParams.MATCH_PARENT, 1);
						goodsContainer.addView(vv, params_v);
					}
				}
				// Cleared so that the shared add step below does not add a row for index 3.
				name = "";
				value = "";
			} else if (i == 4) {
				name = "原价";
				value = data.yuanjia + "元";
			}else if (i == 5) {
				name = "现价";
				value = data.price + "元";
			}else if (i == 6) {
				name = "库存";
				value = data.totale_num + "";
			}else if (i == 7) {
				name = "用户留言";
				value = data.info;
			}else if (i == 9) {
				name = "权益转让说明";
				value = data.transinfo;	
			} else if (i == 8 && !TextUtils.isEmpty(data.from_mobile)) {
				name = "共享人电话";
				value = data.from_mobile;
			}
			// A row is added only when a name was set, so index 8 with no from_mobile adds
			// nothing.
			if (i != 3 && !TextUtils.isEmpty(name)) {
				nameTextView.setText(name);
				valueTextView.setText(value);
				goodsContainer.addView(itemView);
				// Each row is followed by a divider 1 pixel high that spans the full width.
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				goodsContainer.addView(v, params);
			}
		}
		// The brand section is rebuilt from scratch on every response.
		brandContainer.removeAllViews();
		if(data.brand_info != null){
			List<BrandDetailInfo> infos = data.brand_info;
			int pad = getResources().getDimensionPixelOffset(R.dimen.pad_6);
			for (int i = 0; i < infos.size(); i++) {
				BrandDetailInfo item = infos.get(i);
				// Each brand entry can add an HTML-rendered text block, an image, both or neither.
				if(!TextUtils.isEmpty(item.detail)){
					TextView tv = new TextView(this);
					tv.setTextColor(getResources().getColor(R.color.text_black_66));
					tv.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.textdp_size_small));
					tv.setPadding(pad, pad, pad, pad);
					tv.setText(Html.fromHtml(item.detail));
					brandContainer.addView(tv);
				}
				
				if(!TextUtils.isEmpty(item.imageaddr)){
					ImageView iv = new ImageView(this);
					// With adjustViewBounds and a wrap_content height, the image fills the width
					// and keeps its aspect ratio.
					iv.setAdjustViewBounds(true);
					ImageLoaderHelper.displayImage(null, item.imageaddr, iv);
					brandContainer.addView(iv, new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				} 	
			}			
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh launch reads the intent extras; a recreated activity reads the keys written in
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			goodsTitle = getIntent().getStringExtra("title");
			goodsId = getIntent().getStringExtra("id");			
		} else {
			goodsTitle = savedInstanceState.getString("title");
			goodsId = savedInstanceState.getString("id");
		}
		// TypeToken supplies the full type that the handler parses the response into.
		responseHandler = new GoodsInfoCallback(this,
				new TypeToken<GoodsInfo>() {
				}.getType());

		// The layout must be set before bindViews and reload, because showGoodsInfo uses the
		// containers that bindViews looks up.
		setContentView(R.layout.activity_goods_info);
		adjustTitleHeight(findViewById(R.id.ll_title));
		bindViews();
		reload();
	}

	private void bindViews() {
		// These clicks are handled by this activity's onClick.
		findViewById(R.id.ib_back).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_title)).setText("商品详情");
		ImageButton dealButton = (ImageButton) findViewById(R.id.ib_more);
		dealButton.setOnClickListener(this);
		dealButton.setImageResource(R.drawable.ic_share_white);
		dealButton.setVisibility(View.VISIBLE);
		
		goodsContainer = (LinearLayout) findViewById(R.id.ll_goods);
		findViewById(R.id.tv_buy).setOnClickListener(this);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		findViewById(R.id.tv_call).setOnClickListener(this);
		
		brandContainer = (LinearLayout) findViewById(R.id.ll_brand_detail);
	}

	@Override
	protected void reload() {
		// Cancels the previous request, if there is one, before a new one is queued.
		releaseResources();
		request = appState.getGoodsInfo(responseHandler, goodsId, "", "");
		appState.addToQueue(request);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("id", goodsId);
		outState.putString("title", goodsTitle);
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();
		if (request != null) {
			request.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_buy:
			showBuyDialog();				
			break;
		case R.id.tv_call:
			// ACTION_DIAL only opens the dialer with the shop number filled in; it does not place
			// the call.
			if(goodsInfo != null && !TextUtils.isEmpty(goodsInfo.shop_mobile)){
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:" + goodsInfo.shop_mobile));
		        startActivity(intent);
			}
			break;
		case R.id.ib_more:
			// Sharing waits for the details to load because the link is built from ydsp_id.
			if (goodsInfo != null) {
				ShareGroupHelper helper = new ShareGroupHelper(GoodsInfoActivity.this);
				ShareResultInfo info = new ShareResultInfo();
				info.content = "一张卡，两人用，共享预付卡就用示例平台";
				info.title =  getResources().getString(R.string.app_name);
				info.pic = "1";
				info.url = "http://h5.cardshop.example/#/card-detail/" + goodsInfo.ydsp_id;
				helper.shareInfo = info;		
				helper.showShareDialogIfReady();	
			}
			break;
		}
	}

	private void showBuyDialog() {
		if (goodsInfo != null) {
			// The dialog and its listeners are built once; later openings only refresh the
			// quantity text.
			if (buyDialog == null) {
				buyDialog = new Dialog(this, R.style.dialog_share);
				View view = View.inflate(this, R.layout.dialog_good_info, null);
				view.findViewById(R.id.tv_buy).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								
							}
						});
				TextView nameView = (TextView) view.findViewById(R.id.tv_name);
				RoundedImageView photoView = (RoundedImageView) view
						.findViewById(R.id.iv_photo);
				numView = (TextView) view.findViewById(R.id.tv_num);
				TextView priceView = (TextView) view.findViewById(R.id.tv_price);
				
				nameView.setText(goodsInfo.title);
				ImageOptions.imageLoader.displayImage(goodsInfo.b_pic, photoView,
						ImageOptions.rgbOptions);
				priceView.setText("¥ " + goodsInfo.price);
				view.findViewById(R.id.ib_sub).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The minus button never takes the quantity below 1.
								if (buyNum == 1) {
									buyNum = 1;
								} else {
									buyNum--;
								}
								numView.setText(buyNum + "");
							}
						});
				view.findViewById(R.id.ib_add).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The plus button caps the quantity at totale_num and shows a
								// toast at the cap. For example, with totale_num 3 and buyNum 3,
								// the toast shows and buyNum stays 3.
								if(buyNum >= goodsInfo.totale_num){
									ToastUtils.showToast(GoodsInfoActivity.this, "已超过最大数量");
									buyNum = goodsInfo.totale_num;
								}else{
									buyNum++;
								}
								
								numView.setText(buyNum + "");
							}
						});
				view.findViewById(R.id.ib_close).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								buyDialog.dismiss();
							}
						});
				view.findViewById(R.id.tv_buy).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The order screen opens only when the user is logged in; it
								// receives the goods object and the chosen quantity, and the
								// dialog is then dismissed.
								if (LoginHelper
										.isLoggedIn(GoodsInfoActivity.this)) {
									Intent it = new Intent(
											GoodsInfoActivity.this,
											BuyOrderActivity.class);
									it.putExtra("Confirm_info", goodsInfo);
									it.putExtra("buyNum", buyNum);
									startActivity(it);
									buyDialog.dismiss();
								}
							}
						});
				buyDialog.setContentView(view);
			}
			// Refreshed on every opening because buyNum keeps its value between openings.
			numView.setText(buyNum + "");
			buyDialog.show();
			// Sizes the dialog window to the full screen width and pins it to the bottom of the
			// screen.
			Window window = buyDialog.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
		}
	}

}
