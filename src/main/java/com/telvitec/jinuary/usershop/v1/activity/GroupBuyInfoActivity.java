/*
 * Shows the detail screen for one group-buy record and can hand that record's ids back to the
 * activity that opened it. onCreate takes a ReserveDQInfo from the launching intent or from saved
 * state, binds the views, and fills in the name, address, info and validated end time. click sends
 * diqu_id and pc_id back as a result. onSaveInstanceState stores the record under the same "info"
 * key, so a recreated screen restores it. JPush is notified in onPause and onResume.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.v1.type.ReserveDQInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class GroupBuyInfoActivity extends BaseActivity {
    private TextView dqNameView;
    private TextView groupNameView;
    private TextView endTimeView;
    private TextView infoView;
    private Button btnGroup;
    private ImageView imageView;
    private ImageButton backButton;
    private ImageButton shareButton;

    /**
     * Record shown on this screen. It is read under the "info" key and supplies the ids that click
     * returns.
     */
    private ReserveDQInfo reserveInfo;

    /**
     * Uses the pattern yyyy-MM-dd HH:mm:ss and is only used to check that pc_end_date parses
     * before it is shown.
     */
    private SimpleDateFormat dateFormat;


    private void initViews() {
        imageView = (ImageView) findViewById(R.id.iv);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        // Only the back button gets a listener here, and its taps go to onClick.
        backButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.ib_share);

        dqNameView = (TextView) findViewById(R.id.tv_dqname);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        endTimeView = (TextView) findViewById(R.id.tv_endtime);
        infoView = (TextView) findViewById(R.id.tv_info);
        btnGroup = (Button) findViewById(R.id.btn_group);
    }

    /**
     * Dispatches on view id. Back just closes the screen. The group button puts dq_id (taken from
     * diqu_id) and pc_id into the result with RESULT_OK, then closes. Any other id does nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_group:
                Intent data = new Intent();
                data.putExtra("dq_id", reserveInfo.diqu_id);
                data.putExtra("pc_id", reserveInfo.pc_id);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuyinfo);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // A fresh launch reads the intent extra, while a recreated activity reads what
        // onSaveInstanceState stored; both use the key "info".
        if (savedInstanceState == null) {
            reserveInfo = (ReserveDQInfo) getIntent().getSerializableExtra("info");
        } else {
            reserveInfo = (ReserveDQInfo) savedInstanceState.getSerializable("info");
        }

        // With no record the screen closes before initViews runs, so no view is bound or filled.
        if (reserveInfo == null) {
            finish();
        } else {
            initViews();

            // From KitKat on, both top buttons get a top margin equal to
            // BaseApplication.statusBarHeight, and requestLayout applies the changed params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams buttonBackLp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();

                buttonBackLp.topMargin = BaseApplication.statusBarHeight;
                backButton.requestLayout();

                RelativeLayout.LayoutParams buttonShareLp = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();

                buttonShareLp.topMargin = BaseApplication.statusBarHeight;
                shareButton.requestLayout();
            }

            try {
                // The parsed Date is discarded; parsing only decides whether the text is shown.
                // For example, 2015-06-01 12:00:00 is displayed as-is, while text that does not
                // match the pattern leaves the view's layout text.
                dateFormat.parse(reserveInfo.pc_end_date);
                endTimeView.setText(reserveInfo.pc_end_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            groupNameView.setText(reserveInfo.pc_name);
            // A fixed suffix meaning "fruit group" is added after the address.
            dqNameView.setText(reserveInfo.addr + "水果团");
            infoView.setText(reserveInfo.info);
        }
    }

    @Override
    protected void reload() {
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that onCreate reads back when savedInstanceState is not null.
        outState.putSerializable("info", reserveInfo);
    }
}
