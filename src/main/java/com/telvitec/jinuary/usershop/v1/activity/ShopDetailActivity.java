/*
 * Shows one shop's details: a header with logo, name, address, phone and HTML description,
 * followed by expandable sections of group-buy and goods rows. The shop id comes from the intent
 * or saved state under "ShopDetailActivity_id", and onCreate finishes when that id is empty.
 * reload cancels the previous request and queues a shop-detail request. DetailCallback fills the
 * header, replaces the shared groups list and notifies GroupAdapter, whose notifyDataSetChanged
 * expands every section. Pulling the list in either direction reloads everything, group headers
 * swallow taps so sections stay open, and tapping a group-buy row opens ShopGroupActivity for it.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.widget.pulltorefresh.LoadingLayoutProxy;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.network.CountdownHelper;
import com.telvitec.jinuary.usershop.v1.parser.ShopDetailParser;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;
import com.telvitec.jinuary.usershop.v1.type.ShopDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺详情
 */
public class ShopDetailActivity extends BaseActivity implements
        OnChildClickListener {

    private ExpandableListView listView;
    /**
     * Section list shared by reference with GroupAdapter, which stores the same list object.
     * DetailCallback clears and refills it in place, so the adapter sees new data without being
     * rebuilt.
     */
    private List<Group<? extends ResponseObject>> groups;
    private String shopId;

    private TextView titleView;
    private TextView shopNameView;
    private ImageView logoView;
    private TextView shopAddrView;
    private TextView shopMobileView;
    private TextView shopInfoView;
    private PullToRefreshExpandableListView pullListView;
    private GroupAdapter groupAdapter;
    private DetailCallback detailCallback;
    /**
     * Logo URL of the current shop. It is used in the header and also as the face image of every
     * group-buy row, so bindShopInfo sets it before the adapter is notified.
     */
    private String logoUrl = "";

    /**
     * Pending shop-detail request, kept so reload can cancel it before it queues the next one.
     */
    private RequestHandle<?> loadRequest;

    /**
     * Fills the header from the reply. The description goes through Html.fromHtml, so markup in it
     * renders as styled text instead of raw tags.
     */
    private void bindShopInfo(ShopDetailInfo shopDetailInfo) {
        logoUrl = shopDetailInfo.url;
        ImageLoaderUtil.loadImage(null, logoUrl, logoView);
        shopAddrView.setText(shopDetailInfo.address);
        shopMobileView.setText("联系方式：" + shopDetailInfo.mobile);
        shopInfoView.setText(Html.fromHtml(shopDetailInfo.info));
        shopNameView.setText(shopDetailInfo.name);
    }

    private void initViews() {
        findViewById(R.id.ib_back).setOnClickListener(this);
        ImageButton shareButton = (ImageButton) findViewById(R.id.ib_more);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);
        shareButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("店铺信息");
        pullListView = (PullToRefreshExpandableListView) findViewById(R.id.ptr_lv);
        listView = pullListView.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(this);
        // Returning true consumes group clicks, so the user cannot collapse a section that
        // notifyDataSetChanged expanded.
        listView.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        // 设置刷新类型，拉下刷新，拉上加载
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both pull directions call reload for the whole shop, with no paging. DetailCallback ends
        // the refresh spinner with onRefreshComplete.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                reload();
            }
        });
        // 设置拉动文字说明语
        LoadingLayoutProxy label = pullListView.getLoadingLayoutProxy();
        label.setLastUpdatedLabel("");
        label.setLoadingDrawable(null);
        label.setPullLabel("");
        label.setRefreshingLabel("");
        label.setReleaseLabel("");
        // The adapter takes the groups list created in onCreate, so that list must exist before
        // initViews runs.
        groupAdapter = new GroupAdapter(this, groups);

        View headerView = View.inflate(this, R.layout.header_shop_detail,
                null);
        logoView = (ImageView) headerView.findViewById(R.id.iv_logo);
        shopNameView = (TextView) headerView.findViewById(R.id.tv_shopname);
        shopAddrView = (TextView) headerView.findViewById(R.id.tv_shopaddr);
        shopInfoView = (TextView) headerView.findViewById(R.id.tv_shopinfo);
        shopMobileView = (TextView) headerView
                .findViewById(R.id.tv_shopmobile);

        // The header is added before setAdapter, as ListView requires on Android versions before
        // 4.4. It stays above all sections.
        listView.addHeaderView(headerView);

        listView.setAdapter(groupAdapter);
        contentView = findViewById(R.id.fl_loading);
        contentView.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_yuding).setOnClickListener(this);
    }

    @Override
    protected void reload() {
        // An empty id cannot be requested, so a data-error toast is shown and the screen closes.
        if (TextUtils.isEmpty(shopId)) {
            ToastUtils.showToast(this, "数据异常", 1000);
            finish();
            return;
        }
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        loadRequest = appState.getShopDetail(detailCallback, shopId);
        appState.addToQueue(loadRequest);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The child is fetched through the adapter because getChildId returns 0 for every row.
        // Only group-buy rows open another screen, and returning true consumes the click for goods
        // rows as well.
        Object obj = groupAdapter.getChild(groupPosition, childPosition);
        if (obj instanceof GroupListInfo) {
            GroupListInfo info = (GroupListInfo) obj;
            Intent intent = new Intent(this, ShopGroupActivity.class);
            intent.putExtra(ShopGroupActivity.SHOP_INFO_EXTRA, info.tg_id);
            intent.putExtra(ShopGroupActivity.SHOP_TITLE_EXTRA, info.title);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_more:
                ShareGroupHelper shareGroupHelper = new ShareGroupHelper(this);
                // Shares this shop under the "shop" type, using its id.
                shareGroupHelper.share("shop", shopId);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first start reads the id from the intent. A recreated activity reads the value stored
        // by onSaveInstanceState.
        if (savedInstanceState == null) {
            shopId = getIntent().getStringExtra("ShopDetailActivity_id");
        } else {
            shopId = savedInstanceState.getString("ShopDetailActivity_id");
        }

        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }
        // groups and detailCallback are created before initViews and reload, because both use
        // them.
        groups = new ArrayList<Group<? extends ResponseObject>>();
        detailCallback = new DetailCallback(new ShopDetailParser(), this);

        setContentView(R.layout.activity_shop);
        initViews();
        adjustTitleHeight(findViewById(R.id.in_title));
        reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(ShopDetailActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(ShopDetailActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ShopDetailActivity_id", shopId);
    }

    private class DetailCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser {

        public DetailCallback(ResponseParser<? extends ResponseObject> parser,
                              Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject t, ErrorInfo error) {
            contentView.setVisibility(View.GONE);
            pullListView.onRefreshComplete();
            super.onResult(t, error);
            if (t != null && t instanceof ShopDetailInfo) {
                ShopDetailInfo detailInfo = (ShopDetailInfo) t;
                bindShopInfo(detailInfo);

                // The sections are replaced rather than appended, so each reload shows only the
                // latest data.
                groups.clear();
                groups.addAll(detailInfo.group);
                groupAdapter.notifyDataSetChanged();

                // A successful reply with no sections still gets a no-data toast.
                if (groups.isEmpty()) {
                    ToastUtils.showToast(context, "暂无数据", 1000);
                }
            }
            // The network-failure view appears only when an error came back and there are no
            // sections. A failed refresh leaves earlier sections on screen.
            if (error != null && groups.isEmpty()) {
                showFailNet(R.id.fl_failNet, false);
            }
        }
    }

    private class GroupAdapter extends BaseExpandableListAdapter {

        private List<Group<? extends ResponseObject>> groups;
        private Context context;

        public GroupAdapter(Context context,
                            List<Group<? extends ResponseObject>> groups) {
            super();
            this.context = context;
            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Indexes the section first and then the row inside it. getChildView and
            // getChildrenCount use the same two-level lookup.
            return groups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_shop_detail, parent, false);
                holder = new ChildViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.photoView = (ImageView) convertView
                        .findViewById(R.id.iv_photo);
                holder.pinhuoView = (ImageView) convertView
                        .findViewById(R.id.iv_pinhuo);
                holder.arrowView = (ImageView) convertView
                        .findViewById(R.id.iv_arrow);
                holder.faceView = (ImageView) convertView
                        .findViewById(R.id.iv_face);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.infoView = (TextView) convertView
                        .findViewById(R.id.tv_info);
                holder.joinView = (TextView) convertView
                        .findViewById(R.id.tv_join);

                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.headLayout = convertView.findViewById(R.id.rl_head);
                holder.lineView = convertView.findViewById(R.id.line);
                holder.subButton = (ImageButton) convertView.findViewById(R.id.ib_sub);
                holder.addButton = (ImageButton) convertView.findViewById(R.id.ib_add);
                holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            ResponseObject info = groups.get(groupPosition).get(childPosition);

            if (info instanceof GroupListInfo) {
                GroupListInfo listInfo = (GroupListInfo) info;
                holder.subButton.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.numView.setVisibility(View.GONE);
                holder.headLayout.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.timeLayout.setVisibility(View.VISIBLE);

                holder.nameView.setText(listInfo.title);
                holder.joinView.setText("已参与" + listInfo.num + "人");
                ImageLoaderUtil
                        .loadImage(this.context, listInfo.b_pic, holder.photoView);
                holder.infoView.setText(listInfo.info);
                // 移除复用视图上尚未结束的倒计时
                if (holder.timeView.getHandler() != null) {
                    holder.timeView.getHandler().removeCallbacks(
                            (Runnable) holder.timeView.getTag());
                }
                // The new countdown toward this row's end_time starts only after the old one is
                // removed, so a recycled row ticks for its current deal alone.
                CountdownHelper.startCountdown(holder.timeView,
                        listInfo.end_time);
                // Every group-buy row shows the shop logo from bindShopInfo, not an image of its
                // own.
                ImageLoaderUtil.loadImage(this.context, logoUrl, holder.faceView);
                holder.titleView.setText(listInfo.title);
                // Only the exact string "0" hides the badge. Any other value shows it.
                if (listInfo.isTailorGroup.equals("0")) {
                    holder.pinhuoView.setVisibility(View.GONE);
                } else {
                    holder.pinhuoView.setVisibility(View.VISIBLE);
                }
            } else if (info instanceof ShopDetailInfo.ShopGoodsInfo) {
                holder.lineView.setVisibility(View.GONE);
                holder.subButton.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.numView.setVisibility(View.VISIBLE);
                holder.headLayout.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
                holder.pinhuoView.setVisibility(View.GONE);
                holder.timeLayout.setVisibility(View.GONE);
                // Goods rows show no time, so a countdown left on a view recycled from a group-buy
                // row is stopped here.
                if (holder.timeView.getHandler() != null) {
                    holder.timeView.getHandler().removeCallbacks(
                            (Runnable) holder.timeView.getTag());
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.grouper_shop_detail, parent, false);
                holder = new GroupViewHolder();
                // The root of the section-header layout is itself the TextView, so the holder
                // keeps the root view.
                holder.titleView = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Each section header shows its group's type string as the title.
            String groupName = groups.get(groupPosition).getType();
            holder.titleView.setText(groupName);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Returning false tells the list not to rely on ids, which is consistent with every id
            // being 0.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (int groupPosition = 0; groupPosition < this.getGroupCount(); groupPosition++) {
                if (listView != null) {
                    listView.expandGroup(groupPosition);
                }
            }
        }

        private class GroupViewHolder {
            private TextView titleView;
        }

        private class ChildViewHolder {
            private TextView nameView;
            private TextView timeView;
            private ImageView photoView;
            private ImageView pinhuoView;
            private ImageView faceView;
            private TextView titleView;
            private TextView infoView;
            private TextView joinView;
            private ImageView arrowView;

            private View headLayout;
            private ImageButton addButton;
            private ImageButton subButton;
            private TextView numView;
            private View lineView;
            private LinearLayout timeLayout;
        }
    }
}
