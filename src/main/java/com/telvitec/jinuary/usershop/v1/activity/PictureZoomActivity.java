/*
 * Full-screen pager over a list of image URLs passed as the "list" extra, opening at the "index"
 * extra (default 0). initViews builds one dot indicator and one page view per URL in the same
 * order, so one position indexes imageUrls, pageViews and circleImages alike. Each page loads its
 * image and shows a percentage whenever the pager instantiates it. Switching pages moves the
 * enabled dot and resets the zoom of the page left behind.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.view.ZWTouchImageView;
import com.telvitec.jinuary.usershop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看
 *
 */
public class PictureZoomActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener
{

    /**
     * Replaced in onCreate by the intent's list; its size sets the number of pages and dots.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private LinearLayout circleContainer;
    private ImageButton backButton;
    private List<ImageView> circleImages = new ArrayList<ImageView>();
    private int startIndex;

    private ViewPager viewPager;
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Position of the previously selected page, whose zoom is reset on the next page change; it is
     * -1 until initViews sets it to the start index.
     */
    private int lastFirst = -1;

    /**
     * Serves page views inflated in advance from a fixed list; each page object is the view
     * itself, which isViewFromObject relies on.
     */
    public class myPagerAdapter extends PagerAdapter
    {
        private List<View> views;

        public myPagerAdapter(List<View> views)
        {
            super();
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Views stay in the list after removal, so the same view is added again whenever its
            // page returns, and its image load starts again.
            container.addView(views.get(position));
            final ZWTouchImageView imageView = (ZWTouchImageView) views.get(position).findViewById(R.id.pic);
            final ProgressBar progressBar = (ProgressBar) views.get(position).findViewById(R.id.pb_pic);
            final TextView percentText = (TextView) views.get(position).findViewById(R.id.tv_pic);
            ImageOptions.imageLoader.displayImage(imageUrls.get(position), imageView, ImageOptions.argbOptions, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    progressBar.setVisibility(View.GONE);
                    percentText.setVisibility(View.GONE);
                    imageView.setImageBitmap(loadedImage);
                }
            }, new ImageLoadingProgressListener()
            {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total)
                {
                    // Multiplying as a long avoids int overflow for large byte counts, e.g.
                    // 30,000,000 bytes times 100; 512 of 2048 bytes shows 25%.
                    percentText.setText((int) (current * 100L / total) + "%");
                }
            });
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view; it stays in the list for reuse.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount()
        {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }

    /**
     * Must run after onCreate has set imageUrls and startIndex, since the loop count and the
     * preselected dot come from them.
     */
    public void initViews()
    {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        circleContainer = (LinearLayout) findViewById(R.id.ll_showCircle);
        for (int i = 0; i < imageUrls.size(); i++)
        {
            ImageView imageView = new ImageView(this);
            // Dots start disabled; selectCircle enables one at a time.
            imageView.setEnabled(false);
            imageView.setImageResource(R.drawable.imagecircle);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            circleContainer.addView(imageView, layoutParams);
            circleImages.add(imageView);
            View picZoomItem = LayoutInflater.from(this).inflate(R.layout.picture_zoom_item, null);
            pageViews.add(picZoomItem);
            // The dot is added to circleImages before this check, so selectCircle can look it up;
            // a start index outside the list selects no dot here.
            if (i == startIndex)
            {
                selectCircle(i);
            }
        }
        myPagerAdapter pageAdapter = new myPagerAdapter(pageViews);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(startIndex);
        // Set after setCurrentItem so the first swipe resets the zoom of the starting page.
        lastFirst = startIndex;
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int arg0)
    {
        selectCircle(arg0);
        // 切换页面时还原上一页的缩放
        if (lastFirst != -1 && lastFirst < pageViews.size())
        {
            ZWTouchImageView imageView = (ZWTouchImageView) pageViews.get(lastFirst).findViewById(R.id.pic);
            imageView.resetZoom();
        }
        lastFirst = arg0;
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    /**
     * Disables every dot, then enables the one at the given position; the position must lie within
     * circleImages.
     */
    public void selectCircle(int arg0)
    {
        for (ImageView imageView : circleImages)
        {
            imageView.setEnabled(false);
        }
        circleImages.get(arg0).setEnabled(true);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ib_back:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture);
        // Must come before initViews, which builds the pages and dots from this list and the
        // index.
        imageUrls = getIntent().getStringArrayListExtra("list");
        startIndex = getIntent().getIntExtra("index", 0);
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
