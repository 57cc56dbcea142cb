/*
 * Keeps the logged-in user in static AppConstants fields mirrored into preferences, and routes to
 * LoginActivity when those fields are empty. saveLoginInfo also registers the nickname as the push
 * alias, while gotoLogin clears the stored data before opening the login screen.
 */
package com.telvitec.jinuary.usershop.v1.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telvitec.jinuary.common.ui.PreferencesUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;

public class LoginHelper {

    /**
     * 保存登录用户信息
     */
    public static void saveLoginInfo(Context context, String nick, String password, String phone) {
        AppConstants.nickname = nick;
        AppConstants.password = password;
        // The phone number is kept only in memory; it is not written to preferences here.
        AppConstants.phone = phone;
        PreferencesUtils.putPreference(context, AppConstants.nicknameKey, nick);
        PreferencesUtils.putPreference(context, AppConstants.passwordKey, password);
        PushAliasHelper.setAlias(context, nick);
    }

    /**
     * 判断是否已登录，未登录的话跳转到登录界面
     */
    public static boolean isLoggedIn(Context context) {
        boolean isLoggedIn = true;
        // Only the in-memory fields are checked, so they must already hold the saved values for a
        // logged-in user to pass.
        if (TextUtils.isEmpty(AppConstants.nickname)
                || TextUtils.isEmpty(AppConstants.password)) {
            isLoggedIn = false;
            // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            context.startActivity(new Intent(context, LoginActivity.class)
                    .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.activity_anim_in, 0);
            }
        }
        return isLoggedIn;
    }

    /**
     * 清除用户登录信息，跳转到登录界面
     */
    public static void gotoLogin(Context context) {
        clearLoginInfo(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The result of this login arrives in the calling activity's onActivityResult with
            // request code 101.
            activity.startActivityForResult(new Intent(context, LoginActivity.class), 101);
            activity.overridePendingTransition(R.anim.activity_anim_in, 0);
        } else {
            context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void clearLoginInfo(Context context) {
        // Writes empty strings rather than removing the keys, and also clears the shop id, which
        // saveLoginInfo does not set.
        PreferencesUtils.putPreference(context, AppConstants.nicknameKey, "");
        PreferencesUtils.putPreference(context, AppConstants.passwordKey, "");
        PreferencesUtils.putPreference(context, AppConstants.shopIdKey, "");
        AppConstants.nickname = "";
        AppConstants.password = "";
        AppConstants.phone = "";
        AppConstants.shopId = "";
    }
}
