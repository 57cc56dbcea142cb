/*
 * Lets the user enter a number, and for some orders a password, for each card of an order and
 * submit all of them in one request. onCreate loads the OrderMsgInfo from the intent or saved
 * state, finishes if there is none, and creates one CardItem per card. The adapter writes each
 * edit back into its CardItem through text watchers. Tapping OK calls reload, which joins ids,
 * numbers and passwords into pipe-separated strings and queues sendOrder; on status "_0000" the
 * order is posted on EventBus and the screen closes.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.v1.type.OrderMsgInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 发货
 */

public class SendOrderActivity extends BaseActivity
{
    private ListView listView;

    private Dialog progressDialog;
    private ShopApi requester;
    /**
     * Latest submit request; it is cancelled before another one is queued.
     */
    private RequestHandle<?> call;

    /**
     * One entry per card, in the order of orderInfo.card. The adapter changes the number and
     * password fields in place as the user types.
     */
    private List<CardItem> items = new ArrayList<>();

    private OrderItemAdapter adapter ;
    private OrderMsgInfo orderInfo;

    @Override
    protected void reload()
    {
        if (call != null)
            call.cancel();

        progressDialog.show();

        // 组合各种参数
        String ids = "", numbers = "", psws = "";
        // Builds three strings aligned by position. Cards 11 and 12 with numbers "A" and "B" give
        // ids "11|12" and numbers "A|B"; two empty passwords give "|".
        for (CardItem item : items)
        {
            ids += (item.id + "|");
            numbers += (item.number + "|");
            psws += (item.password + "|");
        }
        // Cuts the trailing pipe that the loop leaves on each string.
        ids = ids.substring(0, ids.length()-1);
        numbers = numbers.substring(0, numbers.length()-1);
        psws = psws.substring(0, psws.length()-1);

        call = requester.sendOrder(new SubmitCallback(this,
                new TypeToken<BasicStatus>(){}.getType()), "" + orderInfo.id, ids, numbers, psws);
        requester.addToQueue(call);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.tv_ok:
        {
            reload();
            break;
        }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the order so a recreated activity can rebuild its card list.
        outState.putSerializable("info", orderInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requester = ((BaseApplication) getApplication()).appState;

        setContentView(R.layout.activity_send_order);
        adjustTitleHeight(findViewById(R.id.ll_title));

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("发货");
        findViewById(R.id.ib_back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        adapter = new OrderItemAdapter(items, this);
        progressDialog = new DialogFactory(this).createDiyDialog();

        // A fresh start reads the order from the intent extra "info"; a restore reads it from the
        // saved bundle.
        if (savedInstanceState == null)
        {
            orderInfo = (OrderMsgInfo) getIntent().getSerializableExtra("info");
        }
        else
        {
            orderInfo = (OrderMsgInfo) savedInstanceState.getSerializable("info");
        }

        // Without an order there are no cards to fill in, so the screen closes.
        if (orderInfo == null)
        {
            finish();
        }
        else
        {
            for (OrderMsgInfo.CardEntity card : orderInfo.card)
            {
                items.add(new CardItem("" + card.ddsp_id));
            }

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    // 输入内容的一项数据
    private class CardItem implements ResponseObject
    {
        /**
         * The fields default to empty strings so untouched entries still join into the request
         * strings.
         */
        public String number = "";
        public String id = "";
        public String password = "";

        public CardItem(String id)
        {
            this.id = id;
        }
    }

    // 提交的返回
    private class SubmitCallback extends StatusResponseHandler<BasicStatus>
    {
        public SubmitCallback(Context context, Type type)
        {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject obj, ErrorInfo info)
        {
            progressDialog.dismiss();

            // Only status "_0000" counts as success. Any other result makes this method just
            // dismiss the dialog and leave the form open.
            if (obj != null && obj instanceof BasicStatus &&
                    ((BasicStatus) obj).status.equals("_0000"))
            {
                ToastUtils.showToast(SendOrderActivity.this, "发货成功");

                // Posts the submitted OrderMsgInfo so that EventBus subscribers can react to the
                // shipment.
                EventBus.getDefault().post(orderInfo);

                SendOrderActivity.this.finish();
            }
        }
    }

    // 单项的适配器
    private class OrderItemAdapter extends BaseListAdapter<CardItem>
    {
        public OrderItemAdapter(List<CardItem> list, Context context)
        {
            super(list, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_send_order, parent, false);
                holder = new ViewHolder();

                holder.passwordEdit = (EditText) convertView.findViewById(R.id.et_password);
                holder.numberEdit = (EditText) convertView.findViewById(R.id.et_number);
                holder.numberLayout = (LinearLayout) convertView.findViewById(R.id.ll_number);
                holder.passwordLayout = (LinearLayout) convertView.findViewById(R.id.ll_password);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final CardItem item = list.get(position);

            // A recycled row still holds the previous row's watcher in the EditText tag. It is
            // removed before setText so the new text is not written into the previous CardItem.
            if (holder.numberEdit.getTag() != null)
                holder.numberEdit.removeTextChangedListener((TextWatcher) holder.numberEdit.getTag());
            // The text is set before the new watcher is added, so filling the field does not fire
            // it.
            holder.numberEdit.setText(item.number);
            TextWatcher watcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    item.number = s.toString().trim();
                }
            };
            holder.numberEdit.addTextChangedListener(watcher);
            holder.numberEdit.setTag(watcher);

            // The password field is used only when card_type_extra is 1. Otherwise its layout is
            // hidden and item.password stays empty.
            if (orderInfo.card_type_extra == 1)
            {
                if (holder.passwordEdit.getTag() != null)
                    holder.passwordEdit.removeTextChangedListener((TextWatcher) holder.passwordEdit.getTag());
                holder.passwordEdit.setText(item.password);
                watcher = new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        item.password = s.toString().trim();
                    }
                };
                holder.passwordEdit.addTextChangedListener(watcher);
                holder.passwordEdit.setTag(watcher);
            }
            else
            {
                holder.passwordLayout.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches a row's views in its tag so getView does not look them up again for recycled
         * rows.
         */
        private class ViewHolder
        {
            private EditText numberEdit, passwordEdit;
            private LinearLayout numberLayout, passwordLayout;
        }
    }
}
