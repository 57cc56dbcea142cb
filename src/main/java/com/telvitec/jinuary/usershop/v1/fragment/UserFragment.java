/*
 * Drives the account tab, showing either a login entry or the user's name, level, avatar and
 * balance, and routes menu taps to other screens. refreshUserView decides from the stored nickname
 * and password. When logged in, it shows the profile cached in AppConstants.userInfo or fetches
 * it, and a fetched profile then triggers the balance request. Both requests share one loading
 * dialog and are cancelled on destroy. Login screens report back under request code 101, and the
 * settings screen reports back under requestCode.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageLoaderHelper;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.CircleImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.telvitec.activity.AccountActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.BusinessCenterActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.RealAuthActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.ShareReciveActivity;
import com.telvitec.jinuary.usershop.v1.activity.CouponListActivity;
import com.telvitec.jinuary.usershop.v1.activity.HelpActivity;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;
import com.telvitec.jinuary.usershop.v1.activity.MainTabActivity;
import com.telvitec.jinuary.usershop.v1.activity.MoreActivity;
import com.telvitec.jinuary.usershop.v1.activity.OrderActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;
import com.telvitec.jinuary.usershop.v1.activity.XDBindBankActivity;
import com.telvitec.jinuary.usershop.v1.activity.XDBindWXActivity;
import com.telvitec.jinuary.usershop.v1.activity.XDCashOutActivity;
import com.telvitec.jinuary.usershop.v1.activity.XDDealDetailActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.network.UpdateChecker;
import com.telvitec.jinuary.usershop.v1.parser.UserBalanceParser;
import com.telvitec.jinuary.usershop.v1.parser.UserInfoParser;
import com.telvitec.jinuary.usershop.v1.type.UserBalanceInfo;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

public class UserFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code for the settings screen; onActivityResult compares against the literal 1, which
	 * must stay equal to this value.
	 */
	public final int  requestCode = 1;

	private TextView nameView,levelView,loginView,balanceView, logoffView;
	private ImageButton messageButton;
	private CircleImageView avatarView;
	private LinearLayout businessLayout;

	/**
	 * Each handler is built once and reused for every request; the RequestHandle fields hold the
	 * pending call so it can be cancelled.
	 */
	private UserInfoResponseHandler userInfoCall;
	private RequestHandle<?> userInfoLoad;

	private BalanceResponseHandler balanceCall;
	private RequestHandle<?> balanceLoad;

	/**
	 * One dialog is shared by the profile load, the balance load and the update check.
	 */
	private Dialog loadingDialog;

    private UpdateChecker  versionChecker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appState = ((BaseApplication)getActivity().getApplication()).appState;
		userInfoCall = new UserInfoResponseHandler(new UserInfoParser(), getActivity());
		balanceCall = new BalanceResponseHandler(new UserBalanceParser(), getActivity());
		loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
		// Dismissed straight away, so the dialog starts hidden until a load shows it.
		loadingDialog.dismiss();
		
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key cancels a pending profile request and closes the dialog. Returning
				// false still passes the key on. A pending balance request is not cancelled here.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(userInfoLoad != null)
						userInfoLoad.cancel();
					dialog.dismiss();
				}
				
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_user,container, false);
        return rootView;
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initViews(view);
		// From API 19 on, the header is padded down by the status-bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			view.findViewById(R.id.head).setPadding(0, BaseApplication.statusBarHeight, 0, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A login result carrying a UserInfo under "info" is shown directly, without a new profile
		// request.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK &&  data != null) {
			UserInfo userInfo = (UserInfo) data.getSerializableExtra("info");
			if (userInfo != null) {
				showUserInfo(userInfo);
			}
		}

		// A successful return from the settings screen clears the displayed name, level, avatar
		// and balance.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK &&  data != null) {
			resetUserView();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Refreshes each time the tab becomes visible.
		if(isVisibleToUser)
			refreshUserView();
	}


	@Override  
	public void onClick(View view) {  
	    switch (view.getId()) {
	    case R.id.btn_order:
	    	// Each screen behind a login check does nothing on tap when the user is logged out.
	    	if(LoginHelper.isLoggedIn(getActivity()))
	    		startActivity(new Intent(getActivity(), OrderActivity.class));
			break;
	    case R.id.btn_account:
	    	if (LoginHelper.isLoggedIn(getActivity())) {
	    		Intent intent=new Intent(getActivity(), AccountActivity.class);
	    		startActivity(intent);
			}
	    	break;
	    case R.id.btn_about_our:
	    	Intent aboutIntent = new Intent(getActivity(), WebActivity.class);
	    	aboutIntent.putExtra("WebActivity_title", "关于我们");
	    	aboutIntent.putExtra("WebActivity_url", "http://www.shop.example/aboutus.html");
	    	// Both puts use the same extra key, so the second value is the one the page receives.
	    	aboutIntent.putExtra("WebActivity_url", "file:///android_asset/aboutus.html");
	    	startActivity(aboutIntent);
	    	break;
	    case R.id.btn_help:
	    	Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
	    	startActivity(helpIntent);
	    	break;
		case R.id.btn_version: //检查版本更新
		    if (versionChecker == null)
                versionChecker = new UpdateChecker(getActivity(), appState, true, loadingDialog);
		    versionChecker.checkUpdate();
			break;
		case R.id.btn_more:
	    	startActivityForResult(new Intent(getActivity(), MoreActivity.class), requestCode);
			break;
		case R.id.btn_logoff:
			// Login opens for result before the stored login is cleared. The views are then reset
			// here, and the balance shows "余额：￥0.00" from a zero UserBalanceInfo.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), 101);
			LoginHelper.clearLoginInfo(getActivity());
			nameView.setText("昵称");
			avatarView.setImageResource(R.drawable.ic_user_default);
			UserBalanceInfo userBalanceInfo=new UserBalanceInfo("0.00", 0, "0");
			showBalance(userBalanceInfo);
			break;
		case R.id.btn_deal:
			if(LoginHelper.isLoggedIn(getActivity()))
			startActivity(new Intent(getActivity(), XDDealDetailActivity.class));
			break;
		case R.id.btn_coupon:
			if (LoginHelper.isLoggedIn(getActivity()))
				startActivity(new Intent(getActivity(), CouponListActivity.class));
			break;
		case R.id.btn_receive:
			if (LoginHelper.isLoggedIn(getActivity()))
				startActivity(new Intent(getActivity(), ShareReciveActivity.class));
			break;
		case R.id.btn_wx:
			if (LoginHelper.isLoggedIn(getActivity())) {
				// With no cached profile, this tap only fetches it; the bind screen opens on a
				// later tap.
				if (AppConstants.userInfo != null) {
					startActivity(new Intent(getActivity(), XDBindWXActivity.class));
				} else {
					loadUserInfo();
				}
			}
			break;
		case R.id.tv_login:
			startActivityForResult(new Intent(getActivity(), LoginActivity.class),101);
			break;
	    case R.id.ll_business:
	    	if (LoginHelper.isLoggedIn(getActivity()))
	    		startActivity(new Intent(getActivity(), BusinessCenterActivity.class));
            break;
		case R.id.ll_cash_out: //余额
			if (LoginHelper.isLoggedIn(getActivity())) {
				UserInfo userInfo = AppConstants.userInfo;
				if (userInfo != null) {
					// Withdrawal needs a real name first and then a bound bank card; a bankNumber
					// equal to AppConstants.defaultShopId counts as unbound.
					if (TextUtils.isEmpty(userInfo.realName)) {
						ToastUtils.showToast(getActivity(), "请先实名认证", 1000);
						startActivity(new Intent(getActivity(), RealAuthActivity.class));
					} else if (userInfo.bankNumber.equals(AppConstants.defaultShopId)) {
						ToastUtils.showToast(getActivity(), "请绑定银行卡", 1000);
						startActivity(new Intent(getActivity(), XDBindBankActivity.class));
					} else {
						// The amount is recovered from the displayed text: "余额：￥12.50" splits on ￥
						// into two parts, and "12.50" is passed as balance. Text without ￥, such
						// as the "0.00" from resetUserView, passes no extra.
						String balance = balanceView.getText().toString().trim();
						String[] cash = balance.split("￥");
						Intent cashOutIntent = new Intent(getActivity(), XDCashOutActivity.class);
						if (cash != null && cash.length > 1) {
							String money = cash[1];
							cashOutIntent.putExtra("balance", money);
						}
						startActivity(cashOutIntent);
					}
				} else {
					loadUserInfo();
				}
			}
			break;
			case R.id.btn_kefu:
				//联系客服
				Intent intent=new Intent();
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:01012345678"));
				startActivity(intent);
				break;
	    }  
	}

	@Override
	public void onResume() {
		super.onResume();
		//执行刷新操作
		if (((MainTabActivity) getActivity()).getTabController().getSelectedIndex() == 4) {
			refreshUserView();
		}
	}

	@Override
	public void onDestroy() {
		// Pending profile and balance requests are cancelled when the fragment goes away.
		if (userInfoLoad != null)
			userInfoLoad.cancel();
		if (balanceLoad != null)
			balanceLoad.cancel();
		super.onDestroy();
	}

	/**
	 * Chooses the logged-out or logged-in layout. When logged in, it either fetches the profile or
	 * shows the cached one and fetches the balance.
	 */
	private void refreshUserView(){
		UserInfo userInfo = AppConstants.userInfo;
		// Logged out means nickname or password is empty. Only then is the login entry shown and the
		// account views hidden.
		if (TextUtils.isEmpty(AppConstants.nickname) || TextUtils.isEmpty(AppConstants.password)) {
			loginView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.GONE);
			balanceView.setVisibility(View.GONE);
			logoffView.setVisibility(View.GONE);
			businessLayout.setVisibility(View.GONE);
		}else{
			// A missing cached profile, or one with both bound and nick_name empty, is fetched;
			// its handler then loads the balance.
			if (userInfo == null || (TextUtils.isEmpty(userInfo.bound) && TextUtils.isEmpty(userInfo.nick_name))) {
			loadUserInfo();
			}else {
			showUserInfo(userInfo);
				// The balance is reloaded quietly, without the dialog, on every refresh.
				loadBalance(false);
			}
			loginView.setVisibility(View.GONE);
			nameView.setVisibility(View.VISIBLE);
			balanceView.setVisibility(View.VISIBLE);
			logoffView.setVisibility(View.VISIBLE);
			businessLayout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * balanceView gets a plain "0.00" with no ￥, unlike the text showBalance writes.
	 */
	private void resetUserView() {
		levelView.setText("");
		nameView.setText("");
		avatarView.setImageResource(R.drawable.ic_user_default);
		balanceView.setText("0.00");
	}

	private class UserInfoResponseHandler extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public UserInfoResponseHandler(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// The dialog closes on every reply.
			if(loadingDialog != null)
				loadingDialog.dismiss();
			
			// On success, the profile becomes the shared AppConstants.userInfo and the balance is
			// fetched next.
			if (response != null && response instanceof UserInfo) {
				UserInfo info = AppConstants.userInfo = (UserInfo) response;
				showUserInfo(info);
				//加载余额
				loadBalance(false);
			} else {
				// Any other reply, including a null one, counts as a lost session: a BasicStatus
				// message is toasted, login info is cleared and login opens under request 101.
				if (response != null && response instanceof BasicStatus) {
					BasicStatus status = (BasicStatus) response;
					ToastUtils.showToast(context, status.msg, 1000);
				}
				LoginHelper.clearLoginInfo(context);
				
				Intent intent = new Intent(context, LoginActivity.class);
				UserFragment.this.startActivityForResult(intent, 101);
			}
		}
	}
	
	private class BalanceResponseHandler extends com.telvitec.jinuary.usershop.callback.ResponseParser {
		public BalanceResponseHandler(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> parser, Context context) {
			super(parser, context);
		}

		@Override
		protected void onResult(ResponseObject response, ErrorInfo error) {
			// Unlike the profile handler, this one passes the reply to super.onResult before using
			// it.
			loadingDialog.dismiss();
			
			super.onResult(response, error);
			if (response != null && response instanceof UserBalanceInfo) {
				UserBalanceInfo info = (UserBalanceInfo) response;
				showBalance(info);

				// Overwrites AppConstants.phone, which showUserInfo also sets from mobile_no,
				// so the last reply to arrive wins.
				AppConstants.phone = info.mobile;
			}
		}
	}
	
	/**
	 * Always shows the dialog, and the back-key handler set in onCreate can cancel this request.
	 */
	private void loadUserInfo(){
		loadingDialog.show();
		
		if(userInfoLoad != null)
			userInfoLoad.cancel();
		
		userInfoLoad = appState.getUserInfo(userInfoCall);
		appState.addToQueue(userInfoLoad);
	}

	private void loadBalance(boolean showDialog){
		// Does nothing when logged out. showDialog only controls the dialog, and any older pending
		// balance request is cancelled first.
		if (LoginHelper.isLoggedIn(getActivity())) {
			if(showDialog)
				loadingDialog.show();
				
				if(balanceLoad != null)
					balanceLoad.cancel();
				
				balanceLoad = appState.getUserBalance(balanceCall);
				appState.addToQueue(balanceLoad);
		}
	}
	
	private void showUserInfo(UserInfo info){
		ImageLoaderHelper.displayAvatar(null, info.img, avatarView);

    	// The displayed name comes from bound, not from nick_name.
    	nameView.setText(info.bound);
		AppConstants.phone = info.mobile_no;

		// A userLevel of "1" shows the expert label and any other value shows the regular one;
		// userLevel must be non-null.
		if (info.userLevel.equals("1")) {
			levelView.setText("达人用户");
		} else {
			levelView.setText("普通用户");
		}
	}

	private void showBalance(UserBalanceInfo info){
		// Prefixes the amount with a label ending in ￥, the separator the cash-out tap splits on.
		String balance = "余额：￥" + info.balance;
		balanceView.setText(balance);
	}

	private void initViews(View view) {
    	avatarView = (CircleImageView)view.findViewById(R.id.civ_photo);
    	avatarView.setOnClickListener(this);
    	
		nameView = (TextView) view.findViewById(R.id.tv_name);
	    levelView = (TextView) view.findViewById(R.id.tv_level);
		balanceView = (TextView) view.findViewById(R.id.tv_balance);
	    view.findViewById(R.id.ll_recharge).setOnClickListener(this);
	    view.findViewById(R.id.ll_cash_out).setOnClickListener(this);
	    view.findViewById(R.id.btn_order).setOnClickListener(this);
	    view.findViewById(R.id.btn_receive).setOnClickListener(this);
	    view.findViewById(R.id.btn_coupon).setOnClickListener(this);
	    view.findViewById(R.id.btn_deal).setOnClickListener(this);
	    view.findViewById(R.id.btn_account).setOnClickListener(this);
	    view.findViewById(R.id.btn_wx).setOnClickListener(this);
		view.findViewById(R.id.btn_kefu).setOnClickListener(this);
	    view.findViewById(R.id.btn_version).setOnClickListener(this);
	    view.findViewById(R.id.btn_about_our).setOnClickListener(this);
	    view.findViewById(R.id.ll_business).setOnClickListener(this);
	    
	    logoffView = (TextView)view.findViewById(R.id.btn_logoff);
	    logoffView.setOnClickListener(this);
	   
		loginView = (TextView) view.findViewById(R.id.tv_login); 
		loginView.setOnClickListener(this);
		view.findViewById(R.id.btn_more).setOnClickListener(this);
		
		// ll_business is both a click target registered above and the layout that is hidden when
		// logged out.
		businessLayout = (LinearLayout)view.findViewById(R.id.ll_business);
		
		messageButton = (ImageButton)view.findViewById(R.id.ib_msg);
		//消息中心入口
        messageButton.setOnClickListener(this);

	}
}
