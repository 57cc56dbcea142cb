/*
 * Contact page where three views offer actions on long-press: a mobile number, a phone view and a
 * WeChat view. onCreate registers each view for a context menu. onCreateContextMenu adds one item
 * whose id is CALL_MOBILE, CALL_TEL or COPY_WECHAT, chosen by which view was pressed.
 * onContextItemSelected uses that id to open the dialer with the displayed mobile number, open it
 * with a fixed number, or copy a fixed string to the clipboard.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;

/**联系我们*/
public class ContactOurActivity  extends BaseActivity {
    private TextView mobileText;
    /**
     * Menu item ids that tie each context menu entry to its action in onContextItemSelected.
     */
    private final int CALL_MOBILE=1;
    private final int CALL_TEL=2;
    private final int COPY_WECHAT=3;
    @Override
    protected void reload() {

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == CALL_MOBILE) {
            Intent itt = new Intent();
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            itt.setAction(Intent.ACTION_DIAL);
            // Dashes in the displayed number are removed before dialling, so "12-34-56" becomes
            // "123456".
            String[] mob=mobileText.getText().toString().split("-");
            StringBuffer mobile=new StringBuffer();
            for(int i=0;i<mob.length;i++){
                mobile.append(mob[i]);
            }
            itt.setData(Uri.parse("tel:" + mobile.toString()));
            startActivity(itt);
        }else if(item.getItemId()==CALL_TEL){
            Intent itt = new Intent();
            itt.setAction(Intent.ACTION_DIAL);
            itt.setData(Uri.parse("tel:" + "13000000000"));
            startActivity(itt);
        }else if(item.getItemId()==COPY_WECHAT){
            // The clipboard service is fetched on the first copy and kept for later ones.
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) getSystemService(Context
                        .CLIPBOARD_SERVICE);
            }
            clipboardManager.setText("13000000000");
            ToastUtils.showLongToast(this, "已复制到剪切板");
        }
        // super is called after every item, whether or not it was handled here.
        return super.onContextItemSelected(item);
    }
    private ClipboardManager clipboardManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactout);
        adjustTitleHeight(findViewById(R.id.ll_title));
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("联系我们");
        mobileText=(TextView)findViewById(R.id.tv_mobile);
        // Each view is registered on its own, so onCreateContextMenu can pick the menu entry by
        // view id.
        registerForContextMenu(mobileText);
        registerForContextMenu(findViewById(R.id.tv_tel));
        registerForContextMenu(findViewById(R.id.tv_wxcode));
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId()){
            case R.id.tv_mobile:
                menu.add(0, CALL_MOBILE, 0, "拨打");
                break;
            case R.id.tv_tel:
                menu.add(0, CALL_TEL, 0, "拨打");
                break;
            case R.id.tv_wxcode:
                menu.add(0, COPY_WECHAT, 0, "复制");
                break;
        }
    }
}
