/*
 * Shows the outcome of a payment identified by a pay id: it asks the server for the order's
 * payment info and shows one of four states on a single status screen: failed (0), succeeded (1),
 * waiting (2), or error (any other value). onCreate reads the pay id and an initial state from the
 * intent. loadPayStatue then sends the query, and PayStatueQueryCallback picks the state from the
 * response, querying again every 2 seconds while the state stays at 2 and the paid amount differs
 * from the total. showStatue toggles the layouts, fills the goods rows and, when tailorStatue is
 * "1", inflates the group panel that initTailorViews builds. Pull-down refresh runs the query
 * again, and every finish also opens the main tab screen.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.CircleImageView;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshBase;
import com.telvitec.jinuary.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.ResponseParser;
import com.telvitec.jinuary.usershop.util.ImageLoaderUtil;
import com.telvitec.jinuary.usershop.util.ShareCouponHelper;
import com.telvitec.jinuary.usershop.util.ShareGroupHelper;
import com.telvitec.jinuary.usershop.v1.parser.PayStatueParser;
import com.telvitec.jinuary.usershop.v1.type.PayStatueInfo;

import java.util.List;

/**
 * 支付结果
 * 1、支付失败
 * 2、支付成功
 * 3、等待支付
 */
public class PayStatueActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>
{

    /**
     * Parses checkOrderPay responses; it is created once in onCreate and reused for every query,
     * including the 2-second polls.
     */
    private PayStatueQueryCallback queryCallback;
    /**
     * Shown by each query and dismissed at the top of onResult; pressing back while it is up
     * cancels the query and leaves the screen.
     */
    private Dialog loadingDialog;
    /**
     * The query in flight, if any; it is cancelled before the next query is issued and again in
     * releaseResources.
     */
    private RequestHandle<?> request;

    private TextView statueText, infoText, orderText;
    private LinearLayout actionLayout, shareLayout, statusLayout;
    private ImageView statueImage;
    private PullToRefreshScrollView refreshView;

    /**
     * Latest parsed response; the success branch of showStatue and initTailorViews read its tailor
     * and share fields, so they can only run after a query has set it.
     */
    private PayStatueInfo statueInfo;
    /**
     * couponCode is generated on the first coupon share and reused for later ones; it is not
     * written to the instance state.
     */
    private String payId, couponCode;
    /**
     * Current display state: 0 failed, 1 succeeded, 2 waiting, anything else an error; -1 is the
     * intent default meaning no state was passed.
     */
    private int statue;
    /**
     * Root of the group-buy panel inflated from the ViewStub; it stays null until the first
     * success response with tailorStatue "1".
     */
    private View tailorView;

    /**
     * Turns each query result into a display state and redraws the screen, for both successful and
     * failed requests.
     */
    private class PayStatueQueryCallback extends ResponseParser
    {
        public PayStatueQueryCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> callback,
                                      Context context)
        {
            super(callback, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo errorInfo)
        {
            // The dialog and the pull-to-refresh spinner are closed first, so neither stays up
            // when the response is missing or of another type.
            loadingDialog.dismiss();
            refreshView.onRefreshComplete();
            super.onResult(response, errorInfo);
            if (response != null && response instanceof PayStatueInfo)
            {
                statueInfo = (PayStatueInfo) response;
                // A fully paid order counts as success whatever the previous state was, e.g. total
                // 100 and paid 100 gives state 1.
                if (statueInfo.totalPrice == statueInfo.zfMoney)
                {
                    statue = 1;
                    showStatue(statueInfo.goods);
                }
                else
                {
                    // When the amounts differ, a screen that is in the waiting state keeps waiting
                    // and polls, so total 100 with 0 paid redraws state 2 and schedules another
                    // query; any other previous state becomes a failure.
                    if (statue == 2)
                    {
                        showStatue(statueInfo.goods);
                        // 仍在支付中，2 秒后再次查询
                        statueText.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                loadPayStatue();
                            }
                        }, 2000);
                    }
                    else
                    {
                        statue = 0;
                        showStatue(statueInfo.goods);
                    }
                }
            }
            else
            {
                // A null or unexpected response leaves the current display unchanged and only
                // shows a toast.
                ToastUtils.showLongToast(context, "查询失败，请稍候再试");
            }
        }

    }

    /**
     * Draws the current statue into the status views; it does nothing without a pay id, because
     * states passed without an id are drawn directly in onCreate.
     */
    private void showStatue(List<PayStatueInfo.payGoods> info)
    {
        if (!TextUtils.isEmpty(payId))
        {
            if (statue == 0)
            {
                actionLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.pay_info_fail));
                statueText.setText("支付失败");
                orderText.setText("重新支付");
                statueText.setTextColor(0xFFFA6447);
                statueImage.setImageResource(R.drawable.ic_pay_fail);
            }
            else if (statue == 1)
            {
                shareLayout.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.pay_info_succeed));
                statueText.setText("购买成功");
                orderText.setText("查看订单");
                statueText.setTextColor(getResources().getColor(R.color.text_green));
                statueImage.setImageResource(R.drawable.ic_pay_succeed);
                // Goods rows are rebuilt only on success; the failure branch makes the share
                // layout visible with whatever rows it already holds.
                addGoodsItems(info);
                // An empty or "0" tailorStatue means a normal order, which may open the coupon
                // share on its own; "1" switches to the group panel, and other values add nothing
                // more.
                if (!TextUtils.isEmpty(statueInfo.tailorStatue) && !statueInfo.tailorStatue.equals("0"))
                {
                    if (statueInfo.tailorStatue.equals("1"))
                    {
                        statusLayout.setVisibility(View.GONE);
                        infoText.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.GONE);
                        // A ViewStub can be inflated only once, so later success responses from a
                        // refresh reuse the existing panel and do not rebuild its member list.
                        if (tailorView == null)
                        {
                            tailorView = ((ViewStub)findViewById(R.id.viewStub)).inflate();
                            initTailorViews();
                        }
                    }
                }
                else
                {
                    if (statueInfo.shareDiscount.equals("1"))
                    {
                        // Opens the coupon share after 1000 ms; each success response with
                        // shareDiscount "1" schedules another one, so a refresh can open it again.
                        refreshView.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ShareCouponHelper shareCouponHelper = new ShareCouponHelper(PayStatueActivity.this);
                                shareCouponHelper.showCouponDefault(payId);
                            }
                        },1000);
                    }
                }
            }
            else if (statue == 2)
            {
                shareLayout.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
                infoText.setText(getResources().getString(R.string.pay_info_wait));
                statueText.setText("正在支付");
                statueText.setTextColor(0xFF2CC7F0);
                statueImage.setImageResource(R.drawable.ic_pay_wait);
            }
            else
            {
                // A state outside 0 to 2 is shown as an error; the share layout keeps whatever
                // visibility it had.
                actionLayout.setVisibility(View.GONE);
                infoText.setText("");
                statueText.setText("支付错误");
                statueText.setTextColor(getResources().getColor(R.color.text_gray_cc));
                statueImage.setImageResource(R.drawable.ic_pay_fail);
            }
        }
    }

    /**
     * Rebuilds the goods rows at the top of shareLayout from the response list; a null list leaves
     * the existing rows in place.
     */
    private void addGoodsItems(List<PayStatueInfo.payGoods> info)
    {
        if (info != null)
        {
            // 保留末尾两个固定子视图，替换前面的商品条目
            shareLayout.removeViews(0, shareLayout.getChildCount() - 2);
            for (PayStatueInfo.payGoods goods : info)
            {
                View view = View.inflate(this, R.layout.item_pay_statue, null);
                RoundedImageView photo = (RoundedImageView) view.findViewById(R.id.iv_photo);
                TextView nameText = (TextView) view.findViewById(R.id.tv_name);
                TextView priceText = (TextView) view.findViewById(R.id.tv_price);
                TextView standardText = (TextView) view.findViewById(R.id.tv_info);
                ImageLoaderUtil.loadImage(null, goods.s_pic, photo);
                nameText.setText(goods.title);
                priceText.setText(goods.money);
                standardText.setText(goods.info);
                // Inserting at childCount - 2 puts each new row above the two fixed children and
                // after the rows added before it, so the goods keep their list order.
                shareLayout.addView(view, shareLayout.getChildCount() - 2);
            }
        }
    }


    /**
     * Binds views and click targets; it must run after setContentView and before showStatue or the
     * no-id branch of onCreate touches these fields.
     */
    private void initViews()
    {
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("支付结果");
        statueText = (TextView) findViewById(R.id.tv_statue);
        infoText = (TextView) findViewById(R.id.tv_info);
        orderText = (TextView) findViewById(R.id.tv_order);
        orderText.setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_coupon).setOnClickListener(this);
        actionLayout = (LinearLayout) findViewById(R.id.ll_action);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        statusLayout = (LinearLayout) findViewById(R.id.ll_statue);
        statueImage = (ImageView) findViewById(R.id.iv_statue);
        refreshView = (PullToRefreshScrollView) findViewById(R.id.sv_pull);
        refreshView.setOnRefreshListener(this);
        // Only pull-down is enabled, which is the direction that runs the query again.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Fills the group-buy panel from statueInfo with one avatar slot per required member: the
     * first slot uses a larger inflated layout and the rest are bordered circles at 90% of the
     * medium photo size. Example: tailorNum 5, tailorPayNum 2 and two images show 差3人, with image
     * 0 in slot 0, image 1 in slot 1, and the placeholder in slots 2 to 4.
     */
    private void initTailorViews()
    {
        TextView tailorText = (TextView) tailorView.findViewById(R.id.tv_tailor);
        TextView currentText = (TextView) tailorView.findViewById(R.id.tv_tailor_current);
        TextView timeText = (TextView) tailorView.findViewById(R.id.tv_tailor_date);
        TextView numText = (TextView) tailorView.findViewById(R.id.tv_tailor_num);
        tailorView.findViewById(R.id.tv_tailor_order).setOnClickListener(this);
        tailorView.findViewById(R.id.tv_tailor_share).setOnClickListener(this);
        LinearLayout memberLayout = (LinearLayout) tailorView.findViewById(R.id.ll_member);
        HorizontalScrollView scrollView = (HorizontalScrollView) tailorView.findViewById(R.id.horizontalScrollView);
        getSlideLayout().addIgnoredView(scrollView);
        int total = statueInfo.tailorNum;
        int curr = statueInfo.tailorPayNum;
        tailorText.setText("发起拼货团，下单成功，差" + (total - curr) + "人成团");
        timeText.setText(statueInfo.zfDate);
        currentText.setText("当前拼团(" + curr + ")");
        numText.setText("还差" + (total - curr) + "人拼团成功~");
        int padding = getResources().getDimensionPixelOffset(R.dimen.pad_10);
        int medium = getResources().getDimensionPixelOffset(R.dimen.photo_medium_size);
        // e.g. a medium size of 50 px becomes 45 px; the cast truncates the fraction.
        medium = (int) ((float) medium * 0.9);
        for (int i = 0; i < total; i++)
        {
            if (i == 0)
            {
                View view = View.inflate(this, R.layout.tailor_user_tuan, null);
                CircleImageView circle = (CircleImageView) view.findViewById(R.id.circleImageView);
                if (statueInfo.tailorImg != null && !statueInfo.tailorImg.isEmpty())
                {
                    ImageLoaderUtil.loadImageWithClick(this, statueInfo.tailorImg.get(0), circle);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, padding);
                memberLayout.addView(view, layoutParams);
            }
            else
            {
                CircleImageView circle = new CircleImageView(this);
                circle.setBorderColor(getResources().getColor(R.color.line_ec));
                circle.setBorderWidth(getResources().getDimensionPixelOffset(R.dimen.dp_1));
                if (statueInfo.tailorImg != null && statueInfo.tailorImg.size() > i)
                {
                    ImageLoaderUtil.loadImageWithClick(this, statueInfo.tailorImg.get(i), circle);
                }
                else
                {
                    circle.setImageResource(R.drawable.tailor_user);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(medium, medium);
                layoutParams.setMargins(padding, 0, 0, padding);
                memberLayout.addView(circle, layoutParams);
            }
        }
    }

    /**
     * Starts a status query for payId; the result arrives in queryCallback.onResult, which
     * dismisses the dialog shown here.
     */
    private void loadPayStatue()
    {
        if (TextUtils.isEmpty(payId))
        {
            ToastUtils.showLongToast(this, "未知错误，请稍候再试");
        }
        else
        {
            loadingDialog.show();
            if (request != null)
            {
                request.cancel();
            }
            request = appState.checkOrderPay(queryCallback, payId);
            appState.addToQueue(request);
        }
    }

    /**
     * Starts MainTabActivity without finishing this one; finish calls it, so leaving this screen
     * always lands on the main tabs.
     */
    private void goHome()
    {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
    }

    @Override
    protected void reload()
    {

    }

    /**
     * Cancels any pending status query after the base cleanup; onDestroy calls this.
     */
    @Override
    protected void releaseResources()
    {
        super.releaseResources();
        if (request != null)
        {
            request.cancel();
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_share:
            case R.id.tv_tailor_share:
                ShareGroupHelper shareHelper = new ShareGroupHelper(this);
                shareHelper.share("order",payId);
                break;
            case R.id.tv_coupon:
                // Generated once per activity instance, so repeated coupon shares send the same
                // code.
                if(TextUtils.isEmpty(couponCode))
                {
                    couponCode = ShareCouponHelper.generateOrderId();
                }
                ShareCouponHelper shareCouponHelper = new ShareCouponHelper(this);
                shareCouponHelper.share("order",couponCode,new String[]{payId});
                break;
            case R.id.tv_home:
                goHome();
                break;
            case R.id.tv_tailor_order :
                // Opens the order detail with the pay id under the same extra key that tv_order
                // uses in the success state.
                Intent tailorDetailIntent = new Intent(this, OrderDetailActivity.class);
                tailorDetailIntent.putExtra("XDOrderEditActivity_info", payId);
                startActivity(tailorDetailIntent);
                break;
            case R.id.tv_order:
                // Only success and waiting act here: success opens the order detail, and waiting
                // reopens payment for the same pay id; other states do nothing.
                if (statue == 1)
                {
                    Intent detailIntent = new Intent(this, OrderDetailActivity.class);
                    detailIntent.putExtra("XDOrderEditActivity_info", payId);
                    startActivity(detailIntent);
                }
                else if (statue == 2)
                {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("PayActivity_id", payId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only payId survives recreation; statue is not saved, so after a restore it keeps the
        // field default 0 until a query result sets it.
        if (savedInstanceState == null)
        {
            payId = getIntent().getStringExtra("PayStatueActivity_id");
            statue = getIntent().getIntExtra("PayStatueActivity_statue", -1);
        }
        else
        {
            payId = savedInstanceState.getString("PayStatueActivity_id");
        }
        // Leaves only when there is neither a pay id nor a passed state; a state without an id is
        // drawn below with no query.
        if (TextUtils.isEmpty(payId) && statue == -1)
        {
            finish();
            ToastUtils.showLongToast(this, "参数错误");
        }
        else
        {
            queryCallback = new PayStatueQueryCallback(new PayStatueParser(), this);
            loadingDialog = new DialogFactory(this).createDiyDialog();
            // Back while the loading dialog is up cancels the query and finishes, which also goes
            // home; returning false leaves the key event unconsumed.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_BACK:
                            dialog.dismiss();
                            if (request != null)
                                request.cancel();
                            finish();
                            break;
                    }
                    return false;
                }
            });
            setContentView(R.layout.activity_pay_statue);
            adjustTitleHeight(findViewById(R.id.ll_title));
            initViews();
            // With a pay id the state comes from the server; without one only the intent's state
            // is drawn, success for 1 and failure for anything else, including 2.
            if (!TextUtils.isEmpty(payId))
            {
                loadPayStatue();
            }
            else
            {
                if (statue == 1)
                {
                    actionLayout.setVisibility(View.GONE);
                    statueText.setText("支付成功");
                    infoText.setText(getResources().getString(R.string.pay_info_succeed));
                    statueText.setTextColor(getResources().getColor(R.color.text_green));
                    statueImage.setImageResource(R.drawable.ic_pay_succeed);
                }
                else
                {
                    actionLayout.setVisibility(View.GONE);
                    infoText.setText(getResources().getString(R.string.pay_info_fail));
                    statueText.setText("支付失败");
                    statueText.setTextColor(0xFFFA6447);
                    statueImage.setImageResource(R.drawable.ic_pay_fail);
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        releaseResources();
        // getHandler returns null once the view is detached; a null token removes every pending
        // callback and message on that handler, including a scheduled poll.
        if (statueText != null && statueText.getHandler() != null)
        {
            statueText.getHandler().removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        JPushInterface.onResume(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the pay id is saved; the state comes back from the next query, and the coupon code
        // is generated again when needed.
        outState.putString("PayStatueActivity_id", payId);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
    {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
    {
        loadPayStatue();
    }

    /**
     * Every exit goes through here, including the parameter-error and dialog-back cases, and each
     * one launches the main tabs after finishing.
     */
    @Override
    public void finish()
    {
        super.finish();
        goHome();
    }
}
