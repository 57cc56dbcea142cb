/*
 * Registers a signed form of the user's alias with JPush and, when the callback reports response
 * code 6002, tries once more. Empty or null aliases are ignored.
 */
package com.telvitec.jinuary.usershop.v1.network;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telvitec.jinuary.common.ui.SignUtil;

import java.util.Set;

public class PushAliasHelper {

    /**
     * 设置推送别名
     */
    public static void setAlias(final Context context, String alias) {
        setAlias(context, alias, true);
    }

    /**
     * The retry flag is false on the repeated call, so one alias leads to at most two registration
     * attempts; every other response code is ignored.
     */
    private static void setAlias(final Context context, final String alias, final boolean retry) {
        if (!TextUtils.isEmpty(alias)) {
            JPushInterface.setAliasAndTags(context, SignUtil.sign(alias), null,
                    new TagAliasCallback() {
                        @Override
                        public void gotResult(int responseCode, String aliasName, Set<String> tagSet) {
                            switch (responseCode) {
                                case 6002:
                                    if (retry) {
                                        setAlias(context, alias, false);
                                    }
                                    break;
                                default:
                            }
                        }
                    });
        }
    }
}
