/*
 * Shows a two-column grid of coupons that can be bought with points, plus the user's two point
 * balances, all taken from a PointsInfo passed in the launching intent or restored from saved
 * state. Tapping an item's exchange view calls exchange, which shows the loading dialog, cancels
 * any earlier request and queues a new one through appState. ExchangeCallback then copies the
 * returned balances into pointsInfo, redraws the two labels and dismisses the dialog. The same
 * pointsInfo is saved in onSaveInstanceState and handed back in finish, so the caller receives the
 * updated balances.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.telvitec.jinuary.common.api.ResponseParser;
import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ScreenUtils;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.MyGridView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.v1.parser.PointsExchangeParser;
import com.telvitec.jinuary.usershop.v1.type.PointsExchangeResult;
import com.telvitec.jinuary.usershop.v1.type.PointsInfo;

import java.util.List;

public class PointsCouponActivity extends BaseActivity {
    private RequestHandle<?> pendingRequest;
    private PointsInfo pointsInfo;
    private MyGridView gridView;
    private CouponAdapter couponAdapter;
    private ExchangeCallback exchangeCallback;
    private TextView integralView;
    private TextView buyIntegralView;
    private Dialog loadingDialog;

    /**
     * Cancels the previous request through releaseResources so only one exchange is in flight at a
     * time. The dialog shown here is dismissed by ExchangeCallback.onResult, and its back-key
     * listener from onCreate cancels the request.
     */
    private void exchange(String id){
        loadingDialog.show();
        releaseResources();
        pendingRequest = appState.exchange(exchangeCallback,id);
        appState.addToQueue(pendingRequest);
    }
    private void initViews(){
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText("优惠券兑换");
        integralView = (TextView)findViewById(R.id.tv_integral);
        buyIntegralView = (TextView)findViewById(R.id.tv_buy_integral);

        gridView = (MyGridView)findViewById(R.id.gridview);
        // The adapter reads pointsInfo.list only when it is built. A successful exchange updates
        // only the balances, not this list.
        couponAdapter = new CouponAdapter(pointsInfo.list,this);
        gridView.setAdapter(couponAdapter);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        refreshIntegral();
    }
    /**
     * Called once at setup and again after each successful exchange. It writes the current
     * integral and buy_integral values as plain numbers.
     */
    private void refreshIntegral(){
        integralView.setText(String.valueOf(pointsInfo.integral));
        buyIntegralView.setText(String.valueOf(pointsInfo.buy_integral));
    }
    @Override
    protected void reload() {

    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        if (pendingRequest != null){
            pendingRequest.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent extra, so a recreated activity keeps balances from
        // earlier exchanges rather than the ones it was launched with.
        if (savedInstanceState!=null){
            pointsInfo = (PointsInfo)savedInstanceState.getSerializable("info");
        }else {
            pointsInfo = (PointsInfo)getIntent().getSerializableExtra("info");
        }
        // Without data the activity ends before any view or callback is created. The return is
        // needed because initViews dereferences pointsInfo.
        if (pointsInfo==null){
            ToastUtils.showLongToast(this,"数据错误 code：native") ;
            finish();
            return;
        }
        loadingDialog = new DialogFactory(this).createDiyDialog();
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false still lets the dialog run its own back-key handling after the
                // request is cancelled.
                if(keyCode == KeyEvent.KEYCODE_BACK && pendingRequest != null){
                    releaseResources();
                }
                return false;
            }
        });
        exchangeCallback = new ExchangeCallback(new PointsExchangeParser(),this);
        // The layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_points_coupon);
        adjustTitleHeight(findViewById(R.id.ll_title));
        initViews();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break ;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("info",pointsInfo);
        setResult(RESULT_OK,intent);
        super.finish();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("info",pointsInfo);
    }
    private class CouponAdapter extends BaseListAdapter<PointsInfo.PointsList>{
        private int itemWidth;
        /**
         * Field initializers run before the constructor body, so itemPadding is already set when
         * itemWidth is computed.
         */
        float itemPadding = getResources().getDimension(R.dimen.pad_10);
        public CouponAdapter(List<PointsInfo.PointsList> items, Context context) {
            super(items, context);
            // Two columns share the width left after three paddings (left, middle, right). For
            // example, a 1080 px screen with 30 px padding gives (1080 - 90) / 2 = 495 px per
            // item.
            itemWidth = (int)((ScreenUtils.getScreenWidth(context)-3*itemPadding)/2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder = null;
            if (convertView == null){
                holder = new CouponViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_points_conpon, parent, false);
                // The fixed width is applied only when a view is first inflated; recycled views
                // keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.exchangeView = (TextView)convertView.findViewById(R.id.tv_exchange);
                holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
                holder.topView = (TextView)convertView.findViewById(R.id.tv_top);
                holder.integralView = (TextView)convertView.findViewById(R.id.tv_integral);
                convertView.setTag(holder);
            }else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            PointsInfo.PointsList item = list.get(position);
            holder.nameView.setText(item.name);
            // Both the top label and the name label show the item's name.
            holder.topView.setText(item.name);
            String integral = item.integral + "积分";
            SpannableString ss = new SpannableString(integral);
            // The suffix "积分" is two characters long, so only those last two characters are shrunk
            // to 60%. For integral 500 the text is "500积分" and the span covers indices 3 to 5.
            ss.setSpan(new RelativeSizeSpan(0.6f), integral.length()-2, integral.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.integralView.setText(ss);
            // A new listener is set on every bind, so a recycled view always exchanges the item it
            // currently shows.
            holder.exchangeView.setOnClickListener(new ExchangeClickListener(item));
            return convertView;
        }
        private class CouponViewHolder {
            TextView exchangeView;
            TextView nameView;
            TextView topView;
            TextView integralView;
        }
        private class ExchangeClickListener implements View.OnClickListener{
            private PointsInfo.PointsList item;
            public ExchangeClickListener(PointsInfo.PointsList item){
                this.item = item;
            }
            @Override
            public void onClick(View v) {
                exchange(item.id);
            }
        }
    }
    /**
     * Extends the app's callback base class and lets the base handle the result first. It then
     * applies only PointsExchangeResult.
     */
    private class ExchangeCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser{
        public ExchangeCallback(ResponseParser<? extends ResponseObject> parser, Context context) {
            super(parser, context);
        }

        @Override
        protected void onResult(ResponseObject result, ErrorInfo error) {
            super.onResult(result, error);
            // A null result or a result of another type changes nothing. The dialog is dismissed
            // in every case.
            if (result != null){
                if (result instanceof PointsExchangeResult){
                    PointsExchangeResult rs = (PointsExchangeResult)result;
                    ToastUtils.showToast(context, "兑换成功", 1000);
                    pointsInfo.integral =rs.integral;
                    pointsInfo.buy_integral = rs.buy_integral;
                    refreshIntegral();
                }

            }
            loadingDialog.dismiss();
        }
    }
}
