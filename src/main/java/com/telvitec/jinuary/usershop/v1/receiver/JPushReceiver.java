/*
 * Reacts to JPush broadcasts, but acts only when the user opens a notification, where the
 * notification's extra JSON decides whether a web page or the main tab screen opens. Other JPush
 * actions are matched and ignored, and unknown actions are logged.
 */
package com.telvitec.jinuary.usershop.v1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.v1.activity.MainTabActivity;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JPush行为收发宿主
 */
public class JPushReceiver extends BroadcastReceiver {
    
    private final String logTag = getClass().getSimpleName();

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
     */
    private void startMainActivity(Context con) {
        
        Intent intent = new Intent(con, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
    }
    
    /**
     * 处理通知
     * @param data
     * @param context
     */
    private void handleNotification(String data, Context context) {
        
        // Outcomes: empty extras, malformed JSON, a type other than "1", or type "1" without url
        // each open the main screen; type "1" with url opens WebActivity with that url; JSON whose
        // type key is missing or null starts nothing.
        if(TextUtils.isEmpty(data)) {
            
            // JPush没有返回通知里携带的额外数据
            
            startMainActivity(context);
        }
        else {
            
            // 存在额外数据，进行解析
            
            try {
                
                JSONObject jsonData = new JSONObject(data);
                if(!jsonData.isNull("type")) {
                    
                    if(jsonData.getString("type").equals("1") && !jsonData.isNull("url")) {
                        
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("WebActivity_url", jsonData.getString("url"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    else {
                        
                        // 如果是其他固定值，或者有type字段，但是没有url,也一样处理为跳转主界面
                        startMainActivity(context);
                    }
                }
            }
            catch (JSONException e) {
                
                // 如果JSON格式出错了，就当成没有额外数据算了
                
                startMainActivity(context);
            }
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        // Registration, custom message and notification-received broadcasts are matched so they
        // are not logged as unhandled, but nothing is done with them.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            // The extras string goes on unparsed; handleNotification does the JSON parsing.
            handleNotification(intent.getExtras().getString(JPushInterface.EXTRA_EXTRA), context);
        } else {

            Log.e(logTag, "Unhandled intent - " + intent.getAction());
        }
    }
}
