/*
 * Shows a two-page introduction in a ViewPager. The start button on the second page opens
 * MainTabActivity and finishes this activity, so back does not return to the introduction. Both
 * pages are inflated once in onCreate and kept in pageViews, and PageAdapter adds those same
 * instances to the pager. JPush is notified on each pause and resume.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.R;

import java.util.ArrayList;
import java.util.List;

public class PrologueActivity extends Activity {
    private ViewPager pager ;
    private List<View> pageViews ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageViews = new ArrayList<View>();
        // The inflated ViewPager itself becomes the content view.
        pager = (ViewPager)ViewPager.inflate(this, R.layout.activity_prologue, null);
        setContentView(pager);
        View page0 = View.inflate(this, R.layout.prologue_page0, null);
        View page1 = View.inflate(this, R.layout.prologue_page1, null);
        pageViews.add(page0);
        pageViews.add(page1);
        View start = page1.findViewById(R.id.btn_start);
        start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent (PrologueActivity.this,MainTabActivity.class); 
                 startActivity(intent); 
                 PrologueActivity.this.finish();
			}
		});
        pager.setAdapter(new PageAdapter());
    }
    
    private class PageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view object itself, matching what instantiateItem returns.
			return view == object;
		}
		 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cached page view is attached and then returned as its own key, so the same two
			// views are reused for the pager's lifetime.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
		 
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			container.removeView(pageViews.get(position));
		} 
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
}
