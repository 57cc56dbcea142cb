/*
 * Shows one article fetched by id. The id comes from the "article_id" extra or saved state, reload
 * sends the request, and ArticleCallback fills the views when the response arrives. A loading
 * overlay covers the screen until the first result. A network error with nothing shown yet
 * switches to the fail view, and a response whose id is empty closes the screen with a message.
 * Only the id is saved across recreation, so the article is fetched again afterwards.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.v1.parser.ArticleParser;
import com.telvitec.jinuary.usershop.v1.type.FindArticleInfo;

public class ArticleActivity extends BaseActivity {
    private String articleId = "";

    /**
     * Null until the first successful response. The callback uses it to decide whether an error
     * should replace the screen with the fail view.
     */
    private FindArticleInfo article;
    private ArticleCallback callback;
    /**
     * The latest request, kept so it can be cancelled before a new one is sent and on release.
     */
    private RequestHandle<?> request;

    private TextView nameText;
    private TextView contentText;
    private TextView tagText;
    private TextView timeText;
    private ImageView photo;

    private void initViews() {
        // The inherited contentView field is pointed at the loading overlay, which the callback
        // hides on any result.
        contentView = findViewById(R.id.fl_loading);
        contentView.setVisibility(View.VISIBLE);

        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("详情");
        findViewById(R.id.ib_back).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_name);
        tagText = (TextView) findViewById(R.id.tv_tag);
        contentText = (TextView) findViewById(R.id.tv_content);
        timeText = (TextView) findViewById(R.id.tv_time);
        photo = (ImageView) findViewById(R.id.iv_photo);
    }

    private void bindArticle() {
        nameText.setText(article.title);
        tagText.setText(article.tag);
        timeText.setText(article.add_time);
        // The content field holds HTML, so it is rendered as styled text rather than shown as raw
        // markup.
        contentText.setText(Html.fromHtml(article.content));
        // Without an image URL the image view is removed from the layout, so it leaves no empty
        // gap.
        if (TextUtils.isEmpty(article.img)) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(null, article.img, photo);
        }

    }

    @Override
    protected void reload() {
        // Cancels the previous request first, so repeated reloads do not stack requests for the
        // same article.
        releaseResources();
        request = appState.getFindArticle(callback, articleId);
        appState.addToQueue(request);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            articleId = getIntent().getStringExtra("article_id");
        } else {
            articleId = savedInstanceState.getString("article_id");
        }

        // A missing id ends the screen before any layout is set or any request is made.
        if (TextUtils.isEmpty(articleId)) {
            finish();
            return;
        }

        callback = new ArticleCallback(new ArticleParser(), this);

        setContentView(R.layout.activity_article);

        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();

        reload();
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
        outState.putString("article_id", articleId);
    }

    private class ArticleCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {
        public ArticleCallback(ResponseParser<? extends ResponseObject> responseParser, Context context) {
            super(responseParser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo error) {
            super.onResult(response, error);
            contentView.setVisibility(View.GONE);
            // The error and response branches are independent. An error that arrives after an
            // article was shown leaves the old content on screen.
            if (error != null) {
                if (article == null) {
                    showFailNet(R.id.btn_failNet, false);
                }
            }

            if (response != null && response instanceof FindArticleInfo) {
                article = (FindArticleInfo)response;
                // An article without an id is treated as bad data: the screen closes and a toast
                // is shown.
                if (TextUtils.isEmpty(article.id)) {
                    finish();
                    ToastUtils.showLongToast(context, "数据错误");
                } else {
                    bindArticle();
                }
            }

        }
    }
}
