/*
 * Displays one image loaded from a URL in a zoomable view and lets the user save it to external
 * storage. onCreate takes the url and title from the intent or the saved state, closes at once
 * when the url is empty, and starts the image load. The loaded bitmap is kept in a field, and the
 * crop button or a long press writes it as a JPEG into the Yummy/image folder on external storage.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.telvitec.jinuary.common.ui.BitmapUtil;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.StorageUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.ZWTouchImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;

import java.io.File;

public class PictureForUrlActivity extends BaseActivity
{
    /**
     * Set only when a load completes with a bitmap; until then saveImage reports an image error.
     */
    private Bitmap bitmap;
    private String url = "";
    private String title;
    private TextView titleView;
    private ZWTouchImageView imageView;
    /**
     * Target folder, set in onCreate; saveImage treats an empty value as storage not available.
     */
    private String saveDir = "";

    /**
     * Runs its checks in order: storage usable, bitmap loaded, enough free space for the bitmap's
     * size; a file is written only after all three pass. The name joins the current milliseconds
     * and the title, e.g. saveDir/<millis>_图片.jpg when no title was passed, so saves made at
     * different milliseconds get different names.
     */
    private void saveImage()
    {
        if (TextUtils.isEmpty(saveDir) || !StorageUtils.isExternalStorageMounted() || !StorageUtils
                .isExternalCacheAvailable(this))
        {
            ToastUtils.showToast(this, "保存失败，请检查SD卡", 1000);
        }
        else if (bitmap == null)
        {
            ToastUtils.showToast(this, "图片错误，请重试", 1000);
        }
        else
        {
            long size = BitmapUtil.getSize(bitmap);
            // Free space is measured on the storage root, not on saveDir itself.
            long available = StorageUtils.getAvailableSize(StorageUtils.getRootPath());
            if (available < size)
            {
                ToastUtils.showToast(this, "SD卡容量不足", 1000);
            }
            else
            {
                String url = saveDir + "/" + System.currentTimeMillis() + "_" + title + ".jpg";
                boolean state = BitmapUtil.save(bitmap, url);
                if (state)
                {
                    ToastUtils.showToast(this, "保存成功，图片路径：" + saveDir, 3000);
                }
                else
                {
                    ToastUtils.showToast(this, "保存失败", 1000);
                }
            }
        }
    }

    @Override
    protected void reload()
    {

    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_crop:
                saveImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_url);
        adjustTitleHeight(findViewById(R.id.ll_title));
        File file = new File(StorageUtils.getExternalStoragePath(), "Yummy/image");
        saveDir = file.toString();
        if (savedInstanceState == null)
        {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        }
        else
        {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }
        // A missing title falls back to 图片, which then also appears in saved file names.
        if (TextUtils.isEmpty(title))
        {
            title = "图片";
        }
        // Without a url the screen closes before any click listener or image load is set up.
        if (TextUtils.isEmpty(url))
        {
            finish();
        }
        else
        {
            titleView = (TextView) findViewById(R.id.tv_title);
            titleView.setText(title);
            findViewById(R.id.ib_back).setOnClickListener(this);
            findViewById(R.id.tv_crop).setOnClickListener(this);
            imageView = (ZWTouchImageView) findViewById(R.id.iv);
            imageView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    saveImage();
                    return true;
                }
            });
            ImageOptions.imageLoader
                    .displayImage(url, imageView, ImageOptions.exactOptions, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap
                                loadedBitmap)
                        {
                            // A completed load without a bitmap counts as a failure and closes the
                            // screen; onLoadingFailed itself takes no action.
                            if (loadedBitmap != null)
                            {
                                bitmap = loadedBitmap;
                                ((ImageView)view).setImageBitmap(bitmap);
                            }
                            else
                            {
                                ToastUtils.showToast(PictureForUrlActivity.this, "图片获取失败，请稍候再试", 1000);
                                finish();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {

                        }
                    });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // url and title are saved so that recreation loads the same image again; the bitmap is not
        // saved and is fetched anew.
        outState.putString("url",url);
        outState.putString("title",title);
    }
}
