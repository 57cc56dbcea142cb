/*
 * Runs the "more" screen with help, contact, logout, update-check and about entries. Logout clears
 * stored login info and finishes with RESULT_OK and an empty Intent. The update check uses one
 * UpdateChecker, built on the first click with the dialog made in onCreate. Its request is
 * cancelled by back on that dialog and by releaseResources.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;
import com.telvitec.jinuary.usershop.v1.network.UpdateChecker;

/**
 * 更多界面
 */

public class MoreActivity extends BaseActivity
{
    /**
     * Null until the first update click; later clicks reuse the same instance.
     */
    private UpdateChecker updateHelper;
    /**
     * Built in onCreate before any click can come and handed to the UpdateChecker at creation.
     */
    private Dialog updateDialog;

    private void initViews()
    {
        ((TextView) findViewById(R.id.tv_title)).setText("更多");
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_logoff).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);
        findViewById(R.id.btn_about_our).setOnClickListener(this);
    }

    @Override
    protected void reload()
    {

    }

    @Override
    protected void releaseResources()
    {
        super.releaseResources();
        // A running update check is cancelled when the base class releases resources; the null
        // check covers a screen where update was never tapped.
        if (updateHelper != null)
        {
            updateHelper.cancelRequest();
        }
    }

    @Override
    public void onClick(View v)
    {
        // This switch has no case for ib_back, so any handling of that button is left to
        // super.onClick.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.btn_contact:
                Intent contactIntent = new Intent(this, WebActivity.class);
                contactIntent.putExtra("WebActivity_title", "联系我们");
                contactIntent.putExtra("WebActivity_url",
                                       "http://shop.example/app-v2/wwwroot/html/mine.html");
                startActivity(contactIntent);
                break;
            case R.id.btn_logoff:
                // 退出登录
                LoginHelper.clearLoginInfo(this);
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case R.id.btn_update:// 检查更新
                if (updateHelper == null)
                {
                    // The flag and dialog are passed only when the checker is first built; later
                    // checks reuse that instance.
                    updateHelper = new UpdateChecker(this, appState, true, updateDialog);
                }
                updateHelper.checkUpdate();
                break;
            case R.id.btn_about_our:
                Intent aboutIntent = new Intent(this, WebActivity.class);
                aboutIntent.putExtra("WebActivity_title", "关于我们");
                aboutIntent.putExtra("WebActivity_url",
                                     "http://shop.example/app-v2/wwwroot/html/aboutUs.html");
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        updateDialog = new DialogFactory(this).createSimpleDialog();
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back on the update dialog cancels the check. Returning false lets the dialog
                // still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (updateHelper != null)
                    {
                        updateHelper.cancelRequest();
                    }
                }
                return false;
            }
        });
        setContentView(R.layout.activity_more);
        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
