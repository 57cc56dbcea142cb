/*
 * Prepares and shows a group-share dialog offering two WeChat targets, copying the link and a
 * plain close button. share records the type and coupon code, shows the loading dialog and calls
 * requestShareData, which fetches whichever of the share info and the 300 by 300 thumbnail is
 * still missing. ShareInfoCallback calls requestShareData again after storing the info, so one
 * share can take an info request and then an image request. Both results stay in fields, so a
 * repeat share with both present opens the dialog at once; back on the loading dialog cancels
 * pending requests.
 */
package com.telvitec.jinuary.usershop.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.telvitec.jinuary.common.api.BitmapListener;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.share.ShareResultParser;
import com.telvitec.jinuary.usershop.type.ShareResultInfo;

public class ShareGroupHelper {

	private Activity activity;
	private ShopApi requestManager;
	private Dialog shareDialog;
	public Bitmap thumbnail=null;
	private ShareInfoCallback infoCallback;
	private ThumbnailCallback imageCallback;
	private Dialog loadingDialog;
	/**
	 * Static, so every ShareGroupHelper shares these two handles, and cancelRequests on any
	 * instance cancels the latest requests made by any other.
	 */
	private static RequestHandle<?> infoRequest;
	private static RequestHandle<?> imageRequest;

	/**
	 * Kept between shares; requestShareData and showShareDialogIfReady read it to skip the info
	 * request.
	 */
	public ShareResultInfo shareInfo;
	
	/**
	 * Saved by share so ShareInfoCallback can repeat requestShareData with the same arguments.
	 */
	private String couponCode;
	private String shareType;
	
	public ShareGroupHelper(Activity activity) {
		super();
		this.activity = activity;
		requestManager = ((BaseApplication)activity.getApplication()).appState;
		infoCallback = new ShareInfoCallback(new ShareResultParser(), activity);
		imageCallback = new ThumbnailCallback();
		createLoadingDialog();
	}
	
	
	/**
	 * Picks one step from the cached state: info with a pic plus a thumbnail shows the dialog;
	 * only a thumbnail refetches info; only info with a pic fetches the image; otherwise info is
	 * fetched. Example: a first share has neither, so info is fetched, the callback re-enters and
	 * takes the image branch, and ThumbnailCallback shows the dialog.
	 */
	private void requestShareData(String shareType, String couponCode) {
		cancelRequests();
		if (shareInfo != null && !TextUtils.isEmpty(shareInfo.pic) && thumbnail != null) {
			loadingDialog.dismiss();
			showShareDialog();
		} else {
			if (thumbnail != null) {
				infoRequest = requestManager.getShareUrl(infoCallback, shareType, couponCode);
				requestManager.addToQueue(infoRequest);
			} else {
				if (shareInfo != null && !TextUtils.isEmpty(shareInfo.pic)) {
					imageRequest = requestManager.createImageRequest(imageCallback, shareInfo.pic, 300, 300, Bitmap.Config.ARGB_4444);
					requestManager.addToQueue(imageRequest);
				} else {
					infoRequest = requestManager.getShareUrl(infoCallback, shareType, couponCode);
					requestManager.addToQueue(infoRequest);
				}
			}
		}
	}
	
	
	private void createLoadingDialog() {
		loadingDialog = new DialogFactory(activity).createDiyDialog();
		loadingDialog.setCancelable(false);
		// setCancelable(false) stops back from closing the dialog, so this listener closes it and
		// cancels both requests, returning false so the event stays unconsumed.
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
    		View view = View.inflate(activity, R.layout.dialog_share_group, null);
    		view.findViewById(R.id.share_wx).setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// 0 targets a chat and 1 the timeline in WeChatShare.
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
    		view.findViewById(R.id.share_clip).setOnClickListener(new OnClickListener() {
            	@Override
    			public void onClick(View v) {
            		copyToClipboard(shareInfo.url, activity);
    				shareDialog.dismiss();
    			}
            });
    		// This button only closes the dialog.
    		view.findViewById(R.id.share_code).setOnClickListener(new OnClickListener() {
            	@Override
    			public void onClick(View v) {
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
	
	/**
	 * Shows the dialog whenever info exists, even with no thumbnail, in which case WeChatShare
	 * uses the app logo.
	 */
	public void showShareDialogIfReady() {
		if (shareInfo != null) {
			showShareDialog();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copyToClipboard(String text, Context context) {
		// API 11 and later use android.content.ClipboardManager; older systems use the
		// android.text version, which has the same setText call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			clipboard.setText(text);
		} else {
			@SuppressWarnings("deprecation")
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
			clipboard.setText(text);
		}
		ToastUtils.showToast(context, "已复制到剪切板", 1000);
	}
	
	public void share(String shareType, String couponCode) {
		this.shareType = shareType;
		this.couponCode = couponCode;
		loadingDialog.show();
		requestShareData(shareType, couponCode);
	}
	
	public void cancelRequests() {
		if (infoRequest != null) {
			infoRequest.cancel();
		}
		if (imageRequest != null) {
			imageRequest.cancel();
		}
	}
	
	
	private class ShareInfoCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public ShareInfoCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}
		
		@Override
		protected void onResult(final ResponseObject data, ErrorInfo info) {
			super.onResult(data, info);
			if (data != null && data instanceof ShareResultInfo) {
				shareInfo = (ShareResultInfo)data;
				// With no thumbnail and a pic present, requestShareData runs again and now takes
				// the image branch because shareInfo is set; an empty pic ends with the error
				// toast.
				if (thumbnail == null) {
					if (TextUtils.isEmpty(shareInfo.pic)) {
						Toast.makeText(context, "暂时无法分享，请稍候再试", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					} else {
						requestShareData(shareType, couponCode);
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
	        // Storing null on failure clears the cache, so the next share requests the image
	        // again.
	        thumbnail = result;
	        if (shareInfo != null && thumbnail != null) {
	        	showShareDialog();
	        } else {
	        	Toast.makeText(activity, "暂时无法分享，请稍候再试", Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    @Override
        public void onError(ErrorInfo error) {
	    	// Failures take the onSuccess path with null: the loading dialog closes, thumbnail is
	    	// cleared and the error toast appears.
	    	onSuccess(null);
        }
	}
	
	
}
