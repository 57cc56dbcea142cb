/*
 * Shows an order screen with a row of tabs above a ViewPager, with one OrderFragment per tab
 * child. Tab clicks, page swipes and a sliding indicator under the tabs are kept in step. The
 * selected page index is held as a string in orderType: it is read from the launching intent or
 * the saved state, defaults to "0", and is written back on save. On resume, only the fragments
 * already attached are refreshed.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseFragmentActivity;
import com.telvitec.jinuary.usershop.v1.fragment.OrderFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Must hold a decimal page index, because initViews passes it to Integer.parseInt to pick the
     * starting page.
     */
    private String orderType = "";
    private TextView titleView;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private View indicatorLayout;
    private View indicator;
    /**
     * Filled in initViews with one fragment per tab child, so list index, tab index and pager
     * position all match.
     */
    private List<OrderFragment> fragments = new ArrayList<OrderFragment>();
    private int indicatorOffset;
    /**
     * Stays 0 until the posted layout runnable sets it, so scroll callbacks before then keep the
     * indicator at offset 0.
     */
    private int tabWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 恢复那一页
        if (savedInstanceState == null) {
            this.orderType = getIntent().getStringExtra("OrderActivity_type");
        } else {
            this.orderType = savedInstanceState.getString("OrderActivity_type");
        }

        if (TextUtils.isEmpty(this.orderType)) {
            this.orderType = "0";
        }

        setContentViewWithPager(R.layout.activity_order, R.id.vp);

        initViews();

        adjustTitleHeight(findViewById(R.id.ll_title));
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("我买的卡");
        tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            fragments.add(new OrderFragment());
            View tab = tabLayout.getChildAt(i);
            // The tag carries the tab's index, so one click listener can map any tab to its page.
            tab.setTag(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem((Integer) (v.getTag()));
                }
            });
        }
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new FragmentStatePagerAdapter(
                this.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("OrderFragment_type", String.valueOf(position));
                fragments.get(position).setArguments(bundle);

                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        indicator = findViewById(R.id.indicator);
        indicatorLayout = findViewById(R.id.ll_indicator);
        // Posting delays sizing until the view is laid out. Each tab gets width = screen width /
        // tab count, e.g. 1080 / 3 = 360. A negative scrollX shifts the indicator right, so page 2
        // scrolls to (-720, 0).
        indicator.post(new Runnable() {
            @Override
            public void run() {
                int tabWidth = ScreenUtils.getScreenWidth(OrderActivity.this) / tabLayout.getChildCount();
                indicator.getLayoutParams().width = tabWidth;
                indicator.requestLayout();
                indicatorOffset = 0;
                indicatorLayout.scrollTo(-indicatorOffset - tabWidth * viewPager.getCurrentItem(), 0);
                OrderActivity.this.tabWidth = tabWidth + indicatorOffset * 2;
            }
        });

        // Setting item 0 on a fresh adapter does not call onPageSelected, so the requested tab is
        // selected by hand.
        viewPager.setCurrentItem(Integer.parseInt(orderType));
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // Keeping orderType current lets onSaveInstanceState store the page the user is on.
        orderType = String.valueOf(position);
        int size = fragments.size();
        for (int i = 0; i < size; i++) {
            // Each tab's first child is the view whose selected state is toggled.
            View tabText = ((ViewGroup) tabLayout.getChildAt(i)).getChildAt(0);
            if (i == position) {
                tabText.setSelected(true);
            } else {
                tabText.setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Move the indicator together with the pager scroll position
        int right = (int) (-indicatorOffset - tabWidth * positionOffset - tabWidth * position);
        indicatorLayout.scrollTo(right, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void refreshFragments() {
        for (OrderFragment fragment : fragments) {
            // Fragments the pager has not attached are skipped.
            if (fragment.isAdded()) {
                fragment.refresh();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        view.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        // 刷新已经CREATE过的Fragment
        refreshFragments();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key as the intent extra, so onCreate reads either source the same way.
        outState.putString("OrderActivity_type", orderType);

    }
}
