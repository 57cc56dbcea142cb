/*
 * Shows a titled page with a two-page ViewPager of child fragments and an indicator strip that
 * slides under the tab labels as the pager scrolls. Pages are created in onCreate and the pager is
 * wired in onViewCreated. A posted task measures the label width after layout and stores a slot
 * width and an offset, which onPageScrolled reads to place the strip.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 美食主页
 */
public class YummyShopFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    
    /**
     * Filled in onCreate, before any view exists, so the adapter built in setupViews already sees
     * both pages; list order is page order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    
    private ViewPager viewPager;
    private View mIndicator;
    private View ll_indicator;

    /**
     * Both stay 0 until the posted measuring task runs, so any scroll event before that moves the
     * strip to x = 0.
     */
    private int scrollOffset; // 底部滚动条的滚动偏移值
    private int one; // 底部滚动条单个Item的宽度

    public YummyShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yummy_shop, container, false);
    }

    private void setupViews(View view) {
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("预定");
        viewPager = (ViewPager) view.findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                
                return fragments.get(position);
            }
            
            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        mIndicator = view.findViewById(R.id.indicator);
        ll_indicator = view.findViewById(R.id.ll_indicator);
        // Deferred to the view's message queue so tv_group's width is read after layout; read
        // directly in onViewCreated it would still be 0.
        mIndicator.post(new Runnable() {
            @Override
            public void run() {
                View tv_group = view.findViewById(R.id.tv_group);
                // This local holds one label's width and shadows the field, which gets the wider
                // slot. Example: a 1080 px screen and a 200 px label give scrollOffset (540 - 200)
                // / 2 = 170 and field one = 200 + 340 = 540, and the strip starts scrolled to
                // -170.
                int one = tv_group.getWidth();
                /** 重新设定滚动条的长度 */
                mIndicator.getLayoutParams().width = one;
                mIndicator.requestLayout();

                /*** 指示条初始偏移计算公式 */
                scrollOffset = (ScreenUtils.getScreenWidth(getActivity())/2 - one)/2;
                /***
                 * 指示条宽度 = 分类Textview左外边距 + 分类textview 宽度 + 指示条移动偏移值
                 */
                YummyShopFragment.this.one = one + 2 * scrollOffset;
                // 初始的偏移位置
                ll_indicator.scrollTo(-scrollOffset, 0);
            }
        });
    }

    @Override
    protected void loadData() {
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        setupViews(view);
        
        adjustTitleHeight(view.findViewById(R.id.ll_title));
        
        // 美食主页作为主Tab之一，没有返回按钮
        view.findViewById(R.id.ib_back).setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 热团
        fragments.add(new HotGroupFragment());
        
        fragments.add(new ShopListTestFragment());
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        /** 0->1移动，由 scrollOffset->one+scrollOffset 移动 */
        float tagerX = one * positionOffset * (position - 1) - one * position - scrollOffset;

        // A negative scroll x moves the strip right. With one = 540 and scrollOffset = 170:
        // position 0 at offset 0 gives -170, at offset 0.5 gives -440, and position 1 at offset 0
        // gives -710, one slot further.
        ll_indicator.scrollTo((int) (tagerX), 0);
    }
}
