/*
 * Drives sharing a coupon to WeChat from an activity: share sends a coupon request through the
 * application's ShopApi, ShareInfoCallback keeps the returned ShareResultInfo, ThumbnailCallback
 * receives a 300 by 300 preview bitmap, and then the share dialog opens. A non-cancelable loading
 * dialog covers the chain and is dismissed on each ending branch; pressing back cancels both
 * pending requests. The coupon dialog feeds the same chain, since its send button calls share with
 * a fresh order id. The thumbnail is kept across shares, so later shares skip the image request.
 */
package com.telvitec.jinuary.usershop.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.telvitec.jinuary.common.api.BitmapListener;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.share.ShareResultParser;
import com.telvitec.jinuary.usershop.type.ShareResultInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareCouponHelper {

	private Activity activity;
	private ShopApi requestManager;
	private Dialog shareDialog;
	private Dialog couponDialog;
	/**
	 * Code shared by the send button of the reused coupon dialog; updated on every
	 * showCouponDialog call because the click listener is created only once.
	 */
	private String couponDialogCode;
	/**
	 * Cached preview image; once set, later info responses go straight to the share dialog, and a
	 * failed image load sets it back to null so the next share fetches it again.
	 */
	public Bitmap thumbnail=null;
	private ShareInfoCallback shareCallback;
	private ThumbnailCallback thumbnailCallback;
	private Dialog loadingDialog;
	/**
	 * Latest requests, kept so cancelRequests can stop them.
	 */
	private RequestHandle<?> infoRequest;
	private RequestHandle<?> imageRequest;
	private ShareResultInfo shareInfo;
	
	
	public ShareCouponHelper(Activity activity) {
		super();
		this.activity = activity;
		requestManager = ((BaseApplication)activity.getApplication()).appState;
		shareCallback = new ShareInfoCallback(new ShareResultParser(), activity);
		thumbnailCallback = new ThumbnailCallback();
		initLoadingDialog();
	}
	
	
	/**
	 * Cancels both earlier requests, then queues the coupon request, whose response reaches
	 * ShareInfoCallback.onResult.
	 */
	private void requestShareInfo(String type, String orderNo, String couponCode) {
		cancelRequests();
		infoRequest = requestManager.sendCoupon(shareCallback, type, orderNo, couponCode);
		requestManager.addToQueue(infoRequest);
	}
	
	
	@SuppressLint("SimpleDateFormat")
    public static String generateOrderId() {
        // Builds a 22-character id: 14 timestamp digits from the pattern, then 8 random digits,
        // each from 0 to 9.
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        for (int i = 0; i < 8; i++) {
        	orderId += (int)(Math.random() * 10);
        }
        return orderId;
    }
	
    /**
     * The dialog is created once. Its outside-touch setting keeps the firstTime value from that
     * first call. Later calls replace the text and the couponCode used by the send button.
     */
    private void showCouponDialog(final String couponCode, final boolean firstTime, String money) {
    	couponDialogCode = couponCode;
    	if (couponDialog == null) {
    		couponDialog = new Dialog(activity, R.style.dialog_sharegroup);
    		View view = View.inflate(activity, R.layout.dialog_sendcoupon, null);
    		view.findViewById(R.id.ib_send).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					share("order", generateOrderId(), couponDialogCode);
					couponDialog.dismiss();
				}
			});
    		
    		couponDialog.setCancelable(true);
    		couponDialog.setCanceledOnTouchOutside(firstTime);
    		
    		couponDialog.setContentView(view);
    		
    	}
    	((TextView)couponDialog.findViewById(R.id.tv_num)).setText("恭喜您获得" + money + "个红包");
    	couponDialog.show();
    	// Width is three fifths of the screen, set after show: a 1080 pixel wide screen gives 1080
    	// / 5 * 3 = 648.
    	couponDialog.getWindow().setLayout(activity.getResources().getDisplayMetrics().widthPixels / 5 * 3, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    }
    
    private void loadThumbnail() {
    	// Reads shareInfo, which is set first because only the info callback calls this; the
    	// bitmap is requested at 300 by 300 in ARGB_4444.
    	imageRequest = requestManager.createImageRequest(thumbnailCallback, shareInfo.pic, 300, 300, Bitmap.Config.ARGB_4444);
		requestManager.addToQueue(imageRequest);
	}
	
	private void initLoadingDialog() {
		loadingDialog = new DialogFactory(activity).createDiyDialog();
		loadingDialog.setCancelable(false);
		// setCancelable(false) stops back from closing the dialog, so this listener closes it
		// itself and stops the pending requests; returning false leaves the key event unconsumed.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					cancelRequests();
				}
				return false;
			}
		});
	}

	private void showShareDialog() {
    	if (shareDialog == null) {
    		shareDialog = new Dialog(activity, R.style.dialog_sharegroup);
    		View view = View.inflate(activity, R.layout.dialog_share_coupon, null);
    		view.findViewById(R.id.share_wx).setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Scene 0 goes to a chat and 1 to the timeline in WeChatShare; a null
    				// thumbnail falls back to the app logo there.
    				WeChatShare.shareWebpage(activity, 0,
            				shareInfo.url,
            				shareInfo.pic,
            				shareInfo.title,
            				shareInfo.content, thumbnail);
    				shareDialog.dismiss();
    			}
            });
    		view.findViewById(R.id.share_pyq).setOnClickListener(new OnClickListener() {
            	@Override
    			public void onClick(View v) {
            		WeChatShare.shareWebpage(activity, 1,
            				shareInfo.url,
            				shareInfo.pic,
            				shareInfo.title,
            				shareInfo.content, thumbnail);
    				shareDialog.dismiss();
    			}
            });
    		Window window = shareDialog.getWindow();
    		window.setWindowAnimations(R.style.dialog_animation_bottom);
    		window.setGravity(Gravity.BOTTOM);
    		shareDialog.setCancelable(true);
    		shareDialog.setCanceledOnTouchOutside(true);
    		shareDialog.setContentView(view);
    	}
    	if (shareDialog != null) {
    		shareDialog.show();
        	shareDialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
    	}
    }
	
	public void cancelRequests() {
		if (infoRequest != null) {
			infoRequest.cancel();
		}
		if (imageRequest != null) {
			imageRequest.cancel();
		}
	}
	
	/**
	 * Uses amount 0 and no closing on outside touch, though an existing dialog keeps the
	 * outside-touch setting from its first call.
	 */
	public void showCouponDefault(String couponCode) {
		showCouponDialog(couponCode, false, "0");
	}
	
	/**
	 * Only the order type with codes reaches the network, using the first code; any other call
	 * closes the loading dialog it just showed.
	 */
	public void share(String type, String orderNo, String...couponCodes) {
		loadingDialog.show();
		if (type.equals("order") && couponCodes != null) {
			requestShareInfo(type, orderNo, couponCodes[0]);
		} else {
			loadingDialog.dismiss();
		}
		
	}
	
	public void showCoupon(final String couponCode, final boolean firstTime, String money) {
		showCouponDialog(couponCode, firstTime, money);
	}
	
	private class ShareInfoCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public ShareInfoCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}
		
		@Override
		protected void onResult(final ResponseObject data, ErrorInfo info) {
			// The base parser handles the response first; a null result or one of another type
			// only closes the loading dialog.
			super.onResult(data, info);
			if (data != null && data instanceof ShareResultInfo) {
				shareInfo = (ShareResultInfo)data;
				// Without a cached thumbnail the share dialog waits for the image; an empty pic
				// leaves nothing to fetch, so an error toast is shown instead.
				if (thumbnail == null) {
					if (TextUtils.isEmpty(shareInfo.pic)) {
						Toast.makeText(context, "暂时无法分享，请稍候再试", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					} else {
						loadThumbnail();
					}
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showShareDialog();
				}
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}
	}
	
	private class ThumbnailCallback extends BitmapListener {

	    @Override
	    public void onSuccess(Bitmap result) {
	    	if (loadingDialog != null) {
	    		loadingDialog.dismiss();
	    	}
	        // Stored even when null, so a failure clears the cache.
	        thumbnail = result;
	        if (shareInfo != null && thumbnail != null) {
	        	showShareDialog();
	        } else {
	        	Toast.makeText(activity, "暂时无法分享，请稍候再试", Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    @Override
        public void onError(ErrorInfo error) {
	    	// Routes failures through onSuccess with null, which closes the loading dialog, clears
	    	// thumbnail and shows the error toast.
	    	onSuccess(null);
        }
	}
	
}
