/*
 * Shows a goods search screen: a list whose header holds filter fields (name, community, price
 * range, discount range) and a grid of brand toggle buttons, with paged results below. reload
 * either asks for the brand list or runs a filtered search, depending on whether brands has been
 * loaded yet. BrandCallback builds the toggle grid, and GoodsCallback merges each result page into
 * goodsList and moves page forward. The OK button copies the fields into the filter strings, joins
 * the checked brand ids, resets page to 1 and calls reload; pull-to-refresh also resets page,
 * while load-more keeps it. Pressing back while the progress dialog is open cancels any pending
 * request.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.YPullToRefreshListView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.adapter.GoodsAdapter;
import com.telvitec.jinuary.usershop.telvitec.type.BrandTypeInfo;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商品
 */

public class SearchGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private YPullToRefreshListView pullToRefreshList;
    private ListView listView;
    private TextView titleView, expandView;
    private View loadingView;

    public int pageSize = 2;
    /**
     * One-based page number sent with the next search. GoodsCallback increments it only when a
     * page comes back non-empty, so a load-more after an empty page asks for the same page again.
     */
    private int page = 1;
    /**
     * The filter strings are read from the header fields only when OK is tapped, so a pull refresh
     * or load-more sends the last submitted values, not what is typed now. An empty string leaves
     * that filter blank in the request.
     */
    private String searchName = "";
    /**
     * Comma-separated type_id values of the checked brands, e.g. brands "3" and "7" checked gives
     * "3,7"; empty when no brand is checked.
     */
    private String brandIds = "";
    private String minPrice = "";
    private String maxPrice = "";
    private String minDiscount = "";
    private String maxDiscount = "";
    private String community = "";

    private EditText nameEdit, minPriceEdit, maxPriceEdit, minDiscountEdit, maxDiscountEdit, communityEdit;

    private LinearLayout typeContainer;
    private ViewGroup headerView;
    private Dialog progressDialog;

    private ShopApi requester;
    private GoodsCallback goodsCallback;
    /**
     * Latest search and brand requests. Each is cancelled before a new one of the same kind is
     * queued, and both are cancelled from the dialog's back key.
     */
    private RequestHandle<?> searchCall, brandCall;

    private List<GoodsInfo> goodsList;
    /**
     * Stays null until BrandCallback receives a Group, and reload uses that null to choose between
     * fetching brands and searching. Each entry's isCheck is toggled by its button in the header.
     */
    private Group<BrandTypeInfo> brands;
    private GoodsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods);
        adjustTitleHeight(findViewById(R.id.ll_title));

        // Pans the window instead of resizing it when the keyboard opens over the header's input
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        progressDialog = new DialogFactory(this).createDiyDialog();
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();

                    if (brandCall != null)
                        brandCall.cancel();
                    if (searchCall != null)
                        searchCall.cancel();
                }

                // Returning false leaves the back key unconsumed, so the dialog's own key handling
                // still runs after the requests are cancelled.
                return false;
            }
        });

        requester = ((BaseApplication) getApplication()).appState;
        // A single GoodsCallback serves every search page. The anonymous TypeToken subclass
        // captures the generic type Group<GoodsInfo> so the response can be parsed into it.
        goodsCallback = new GoodsCallback(this, new TypeToken<Group<GoodsInfo>>()
        {
        }.getType());

        goodsList = new ArrayList<>();

        initViews();
        // brands is still null here, so this first reload only fetches the brand list.
        reload();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("搜索商品");
        findViewById(R.id.ib_back).setOnClickListener(this);

        pullToRefreshList = (YPullToRefreshListView) findViewById(R.id.ptr_lv);
        pullToRefreshList.setAutoLoadmore(true);
        pullToRefreshList.setListener(new YPullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                page = 1;
                reload();
            }

            @Override
            public void onLoadMore()
            {
                reload();
            }
        });


        expandView = (TextView) findViewById(R.id.tv_open);
        expandView.setOnClickListener(this);
        loadingView = findViewById(R.id.fl_loading);
        loadingView.setVisibility(View.VISIBLE);
        noDataView = findViewById(R.id.no_data);
        listView = pullToRefreshList.getRefreshableView();

        listView.setVerticalScrollBarEnabled(false);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshList.setNoMoreData(true);
        pullToRefreshList.setListener(new YPullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                page = 1;
                reload();
            }

            @Override
            public void onLoadMore()
            {
                reload();
            }
        });

        // The filter form is inflated without a parent and added as a list header so it scrolls
        // with the results. Its first child is the part that GoodsCallback collapses and tv_open
        // expands again.
        headerView = (ViewGroup) View.inflate(this, R.layout.header_search_goods, null);

        nameEdit = (EditText) headerView.findViewById(R.id.et_name);
        communityEdit = (EditText) headerView.findViewById(R.id.et_shequ);
        minPriceEdit = (EditText) headerView.findViewById(R.id.et_min);
        maxPriceEdit = (EditText) headerView.findViewById(R.id.et_max);
        minDiscountEdit = (EditText) headerView.findViewById(R.id.et_minzk);
        maxDiscountEdit = (EditText) headerView.findViewById(R.id.et_maxzk);
        typeContainer = (LinearLayout) headerView.findViewById(R.id.ll_type);

        headerView.findViewById(R.id.tv_ok).setOnClickListener(this);

        // The header is added before setAdapter, which older Android versions of ListView require.
        listView.addHeaderView(headerView);
        adapter = new GoodsAdapter(goodsList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        pullToRefreshList.hideLoadMore();
    }

    /**
     * 重载数据
     */
    @Override
    public void reload()
    {
        // Until a brand list has arrived, reload only fetches brands. BrandCallback does
        // not start a search, so the first search comes from the OK button or a pull.
        if (brands == null)
        {
            if (brandCall != null)
                brandCall.cancel();

            Type type = new TypeToken<Group<BrandTypeInfo>>()
            {
            }.getType();
            brandCall = requester.getBrandTypeList(new BrandCallback(this, type));
            requester.addToQueue(brandCall);
        } else
        {
            if (searchCall != null)
                searchCall.cancel();

            // Sends the stored filter strings with the current page; after two non-empty pages,
            // for example, page is 3.
            searchCall = requester.searchWithFilters(goodsCallback, "1", searchName, brandIds, community, minPrice, maxPrice,
                    minDiscount, maxDiscount, page);
            requester.addToQueue(searchCall);
        }
    }

    /**
     * 返回结果--品牌列表
     */
    private class BrandCallback extends StatusResponseHandler<BrandTypeInfo>
    {
        public BrandCallback(Context context, Type type)
        {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject obj, ErrorInfo info)
        {
            // The initial loading view is hidden here as well as the dialog, because the first
            // brand load runs without the dialog being shown.
            progressDialog.dismiss();
            loadingView.setVisibility(View.GONE);

            if (obj != null && obj instanceof Group)
            {
                brands = (Group<BrandTypeInfo>) obj;
                typeContainer.removeAllViews();

                // Drops the first entry only when its type_id is "0"; no other position is
                // checked.
                if (!brands.isEmpty() && brands.get(0).type_id.equals("0"))
                    brands.remove(0);

                // 为品牌添加控件
                int padding = getResources().getDimensionPixelOffset(R.dimen.pad_10);
                // Four buttons per row, each (screen width − 7 × padding) / 4 wide; a 1080 px
                // screen with 20 px padding gives (1080 − 140) / 4 = 235 px, and each button also
                // gets a left margin of padding.
                int width = (ScreenUtils.getScreenWidth(SearchGoodsActivity.this) - 7 * padding) / 4;
                LinearLayout layout = null;
                for (int i = 0; i < brands.size(); i = i + 1)
                {
                    // Brands 0, 4, 8 and so on each start a new horizontal row, and layout keeps
                    // that row for the next three brands.
                    if (i % 4 == 0)
                    {
                        layout = new LinearLayout(SearchGoodsActivity.this);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                    }

                    final BrandTypeInfo typeInfo = brands.get(i);
                    TextView textView = (TextView) View.inflate(SearchGoodsActivity.this,
                            R.layout.header_search_goods_checkbutton, null);
                    textView.setTag(typeInfo);
                    textView.setText(typeInfo.name);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    p.leftMargin = padding;

                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ((BrandTypeInfo) v.getTag()).isCheck = !v.isSelected();
                            v.setSelected(!v.isSelected());
                        }
                    });

                    layout.addView(textView, p);

                    // A row is attached to typeContainer right after its first button is added.
                    // The following buttons go into a row that is already on screen, and each row
                    // gets a top margin of padding.
                    if (i % 4 == 0)
                    {
                        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        p.topMargin = padding;
                        typeContainer.addView(layout, p);
                    }
                }
            }

            // The default network-failure view is shown whenever an error is reported, whether or
            // not a brand list was parsed.
            if (info != null)
                showFailNetDefault();
        }
    }

    /**
     * 返回结果--商品列表
     */
    private class GoodsCallback extends StatusResponseHandler<GoodsInfo>
    {
        public GoodsCallback(Context context, Type type)
        {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject obj, ErrorInfo info)
        {
            progressDialog.dismiss();
            loadingView.setVisibility(View.GONE);
            pullToRefreshList.onRefreshComplete();

            // The no-data view is hidden first and shown again further down only for an empty
            // first page.
            showNoData(false);

            if (obj != null && obj instanceof Group)
            {
                Group<GoodsInfo> newList = (Group<GoodsInfo>) obj;

                // A first page with results collapses the filter form (the header's first child)
                // and shows tv_open so the form can be reopened.
                if (page == 1 && !newList.isEmpty())
                {
                    headerView.getChildAt(0).setVisibility(View.GONE);
                    expandView.setVisibility(View.VISIBLE);
                }

                if (page == 1 && newList.isEmpty())
                {
                    ToastUtils.showToast(context, "暂无商品");
                }

                // Only page 1 clears the list, so a refresh or a new search replaces the results
                // while load-more appends to them.
                if (page == 1)
                    goodsList.clear();
                // A non-empty page moves page forward and allows more loading, e.g. page 1 with
                // any items sets page to 2. An empty page stops load-more, and on page 1 it also
                // hides the footer and shows the no-data view.
                if (!newList.isEmpty())
                {
                    ++page;
                    pullToRefreshList.setNoMoreData(false);
                }
                else
                {
                    pullToRefreshList.setNoMoreData(true);
                    if (page == 1)
                    {
                        pullToRefreshList.hideLoadMore();
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }

                goodsList.addAll(newList);
                adapter.notifyDataSetChanged();
            }

            // The failure view appears only when nothing is listed, so a failed load-more keeps
            // the items already shown.
            if (info != null && goodsList.isEmpty())
                showFailNet(R.id.fl_failNet, false);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.tv_ok:
            {
                searchName = nameEdit.getText().toString().trim();
                community = communityEdit.getText().toString().trim();
                minPrice = minPriceEdit.getText().toString().trim();
                maxPrice = maxPriceEdit.getText().toString().trim();
                minDiscount = minDiscountEdit.getText().toString().trim();
                maxDiscount = maxDiscountEdit.getText().toString().trim();

                // The dialog is dismissed by whichever callback answers the request that reload
                // queues.
                progressDialog.show();
                page = 1;

                // Checked ids are joined with a trailing comma and the last character is then cut,
                // e.g. "3,7," becomes "3,7".
                brandIds = "";
                if (brands != null)
                {
                    for (BrandTypeInfo info : brands)
                    {
                        if (info.isCheck)
                            brandIds += (info.type_id + ",");
                    }
                }
                if (brandIds.length() > 0)
                    brandIds = brandIds.substring(0, brandIds.length() - 1);
                // If the brand list never arrived, this reload fetches brands instead of
                // searching.
                reload();
                break;
            }
            case R.id.tv_open:
                // Scrolls to the top so the re-expanded filter form is visible.
                listView.setSelection(0);
                headerView.getChildAt(0).setVisibility(View.VISIBLE);
                expandView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Position 0 is the header, whose item is null when it is added with addHeaderView(view),
        // so the null check skips header taps.
        GoodsInfo info = (GoodsInfo) adapterView.getItemAtPosition(i);

        if (info != null)
        {
            Intent intent = new Intent(this, GoodsInfoActivity.class);
            intent.putExtra("id", "" + info.ydsp_id);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
