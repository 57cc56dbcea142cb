/*
 * Sets up a pull-to-refresh list that can be pulled from both ends, with a loading view and a
 * network-failure view. The list is backed by an adapter over an item list created in onCreate.
 * onCreateView inflates the shared loading-plus-list layout, and onViewCreated wires the views
 * through initViews and leaves the loading view showing. Pull-up events go to loadData.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshListView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsCommentFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView pullListView;
    private ListView listView;
    private CommentListAdapter adapter;
    /**
     * Created in onCreate, which runs before onViewCreated, so initViews can hand it to the
     * adapter.
     */
    private List<ResponseObject> items;

    private void initViews(View view) {
        pullListView = (PullToRefreshListView) view.findViewById(R.id.ptr_lv);
        // contentView and failNetView are fields declared outside this class and are assigned here
        // from this layout.
        contentView = view.findViewById(R.id.fl_loading);
        contentView.setVisibility(View.VISIBLE);
        failNetView = view.findViewById(R.id.fl_failNet);

        listView = pullListView.getRefreshableView();
        pullListView.setOnRefreshListener(this);
        // BOTH turns on both pull directions, and each one is routed to this class's
        // OnRefreshListener2 methods.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CommentListAdapter(items, getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's own root parameters are not resolved against
        // the container. The lint warning for this is suppressed.
        return inflater.inflate(R.layout.layout_loading_pulllistview, null);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<ResponseObject>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up hands off to loadData.
        loadData();
    }


    private class CommentListAdapter extends BaseListAdapter<ResponseObject> {

        public CommentListAdapter(List<ResponseObject> items, Context context) {
            super(items, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }


}
