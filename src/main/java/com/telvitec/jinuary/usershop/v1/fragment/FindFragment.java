/*
 * Shows the discovery section as a web page in an embedded WebView, with a title bar, a progress
 * bar and a retry view for load failures. The address comes from the static url field. onCreate
 * copies it, or the built-in home address, into currentUrl, and initViews loads that address once
 * the view exists. setUserVisibleHint reloads the page when url has changed by the time the
 * fragment becomes visible. Link navigations that the WebView offers to its client open in
 * WebActivity instead, and the fragment's pause, resume and destroy callbacks are passed on to the
 * WebView.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.v1.activity.WebActivity;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    private final String homeUrl = "http://h5.shop.example/discovery/";
    /**
     * Address that is loaded or about to be loaded. setUserVisibleHint compares it with url to
     * decide whether a reload is needed.
     */
    private String currentUrl;
    private String title = "发现";
    private TextView titleView;
    public WebView webView;
    private ProgressBar progressBar;
    /**
     * Static and public, so it can be set from outside before this fragment is created or before
     * it is next made visible. An empty or null value means the home address.
     */
    public static String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view) {

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        view.findViewById(R.id.ib_back).setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_web);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Shown after every finished load, so the page reappears after an earlier blank
                // load. A finished about:blank hides it again.
                webView.setVisibility(View.VISIBLE);

                if ("about:blank".equals(url)) {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the retry overlay. Its button is handled in onClick, which hides the
                // overlay and loads currentUrl again.
                failNetView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("WebActivity_url", url);
                startActivity(intent);
                // Returning true tells the WebView the navigation was handled, so the embedded
                // page stays where it is while WebActivity opens the link.
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                // Reset to 0 at 100, so the bar shows empty once loading ends instead of staying
                // full.
                if (newProgress == 100) {
                    progressBar.setProgress(0);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Once the page reports its own title, that title replaces the fixed one set at
                // the start of initViews.
                titleView.setText(title);
            }
        });


        failNetView = view.findViewById(R.id.fl_failNet);
        view.findViewById(R.id.btn_failNet).setOnClickListener(this);
        // currentUrl was set in onCreate, which runs before onViewCreated, so the first load uses
        // whatever url held at creation.
        webView.loadUrl(currentUrl);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, null or "" gives the home address, and any other value is used exactly as
        // it was set.
        if (TextUtils.isEmpty(url)) {
            currentUrl = homeUrl;
        } else {
            currentUrl = url;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is sized before initViews looks up its children.
        adjustTitleHeight(view.findViewById(R.id.ll_title));
        initViews(view);
    }

    @Override
    protected void adjustTitleHeight(View view) {
        // On API 19 and up the title bar grows by the status bar height. For example,
        // statusBarHeight 24 plus a title_height of 48 pixels gives 72, and the int cast drops any
        // fraction.
        if (Build.VERSION.SDK_INT >= 19) {
            int titleHeight = (int) (BaseApplication.statusBarHeight + getResources().getDimension(R.dimen.title_height));
            view.getLayoutParams().height = titleHeight;
            view.requestLayout();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This hint can arrive before the view exists. currentUrl is still updated then, so
            // the later initViews loads the new address.
            if (!TextUtils.isEmpty(url)) {

                if (!url.equals(currentUrl)) {
                    currentUrl = url;
                    //刷新
                    if (webView != null) {
                        webView.removeAllViews();
                        webView.loadUrl(currentUrl);
                    }
                }
            }
            if (webView != null) {
                // WebView resume and pause follow the tab's visibility as well as the fragment
                // lifecycle.
                webView.onResume();
            }
        } else if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_failNet:
                failNetView.setVisibility(View.GONE);
                webView.loadUrl(currentUrl);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the fragment's resume and pause on to the WebView.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate ran but no view was ever created.
        if (webView != null) {
            webView.destroy();
        }
    }
}
