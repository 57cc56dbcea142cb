/*
 * Lets the user list a card for sale or for sharing. It loads the publishing options for the
 * passed goods id, fills the card, shop and consumption-type pickers from them, builds extra input
 * rows for each consumption type, then validates the form and submits it. onCreate reads id,
 * transinfo and type, builds the views, then calls reload. The load callback stores goodsInfo and
 * calls bindOptions, and until then the card, shop and type pickers stay null. The publish type
 * decides which rows show and which inputs are required, and every picker selection comes back
 * through onItemSelected, which tells the pickers apart by reference.
 */
package com.telvitec.jinuary.usershop.telvitec.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.type.PublishGoodsInfo;
import com.telvitec.jinuary.usershop.util.WheelPickerDialog;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

public class PublishGoodsActivity extends BaseActivity implements WheelPickerDialog.OnItemPickListener
{
    /**
     * Pending submit request; it is cancelled before each new submit and in finish, so at most one
     * is in flight and none outlives the screen.
     */
    private RequestHandle<?> submitCall;
    private SubmitCallback submitCallback;
    /**
     * Modal progress dialog shown while submitting; it is made non-cancelable in onCreate, and its
     * back key closes the whole screen.
     */
    private Dialog loadingDialog;
    /**
     * Read from the "id" extra or from saved state; an empty value makes onCreate finish at once.
     * It is passed to prepareData to load the options.
     */
    private String goodsId = "";
    private String transInfo = "";
    private int publishType = 1; //1我要卖卡，2共享卡，3需填写库存

    private RequestHandle<?> loadCall;
    private View loadingView;

    /**
     * Null until the first successful load; bindOptions, showGoodsTypeFields, onItemSelected and
     * the submit path all read its lists.
     */
    private PublishGoodsInfo goodsInfo;

    private EditText numberEdit;
    private EditText passwordEdit;
    private EditText originalPriceEdit;
    private EditText priceEdit;
    private EditText infoEdit;
    private EditText mobileEdit;
    private EditText totalEdit;

    private TextView brandText;
    private TextView brandShopText;
    private TextView goodsTypeText;
    private TextView validityText;
    private TextView okText;
    private TextView transInfoText;
    private ViewGroup mobileLayout;
    private ViewGroup totalLayout;
    private ViewGroup numberLayout;
    private ViewGroup passwordLayout;
    /**
     * Holds one row per extra field of the chosen consumption type; showGoodsTypeFields rebuilds
     * it and the submit path reads it back in child order.
     */
    private LinearLayout goodsTypeExtraLayout;

    private WheelPickerDialog cardPicker;
    private WheelPickerDialog brandShopPicker;
    private WheelPickerDialog goodsTypePicker;
    private WheelPickerDialog validityPicker;
    /**
     * Filled in onCreate with "1" to "30", the day counts offered by validityPicker; the chosen
     * string is sent as the validity value.
     */
    private String[] validityOptions = new String[30];
    /**
     * Index into validityOptions; the default 6 selects "7" days. It changes only when
     * validityPicker reports a selection.
     */
    private int validityIndex = 6;

    /**
     * Receives the parsed PublishGoodsInfo for goodsId.
     */
    private class GoodsInfoCallback extends StatusResponseHandler<PublishGoodsInfo>
    {
        public GoodsInfoCallback(Context context, Type type)
        {
            super(context, type);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo errorInfo)
        {
            // Hides the loading cover whether the load succeeded or failed.
            loadingView.setVisibility(View.GONE);
            if (response != null && response instanceof PublishGoodsInfo)
            {
                goodsInfo = (PublishGoodsInfo) response;
                // Prepends a brand-shop entry with id 0, so shop index 0 means no shop and an
                // untouched shop wheel submits bankId "0". The entry is added to each freshly
                // parsed response object.
                PublishGoodsInfo.BrandShopEntity entity = new PublishGoodsInfo.BrandShopEntity();
                entity.id = 0;
                entity.name = "不选择办卡门店";
                goodsInfo.brand_shop.add(0, entity);
                bindOptions();
            }

            // An error shows the base class's retry view.
            if (errorInfo != null)
                showFailNet(R.id.btn_failNet, false);
        }
    }
    /**
     * Cancelling the submit request keeps its callback from touching the dialog after the screen
     * is gone.
     */
    @Override
    public void finish()
    {
        if (submitCall != null)
            submitCall.cancel();
        super.finish();
    }
    /**
     * Handles the submit response.
     */
    private class SubmitCallback extends com.telvitec.jinuary.usershop.callback.ResponseParser
    {
        public SubmitCallback(com.telvitec.jinuary.common.api.ResponseParser<? extends ResponseObject> dataParser, Context context)
        {
            super(dataParser, context);
        }

        @Override
        protected void onResult(ResponseObject response, ErrorInfo errorInfo)
        {
            // Base parsing runs first, then the progress dialog is dismissed before the result is
            // handled, so the dialog closes on success and on failure.
            super.onResult(response, errorInfo);
            loadingDialog.dismiss();
            handleSuccess(response, true);
        }
    }

    /**
     * Also the retry entry point; it cancels any pending load so only the latest response updates
     * the form.
     */
    @Override
    protected void reload()
    {
        if (loadCall != null)
            loadCall.cancel();
        // The anonymous TypeToken subclass carries the generic target type for the JSON parser.
        Type type = new TypeToken<PublishGoodsInfo>()
        {
        }.getType();
        loadCall = appState.prepareData(new GoodsInfoCallback(this, type), goodsId);
        appState.addToQueue(loadCall);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // Pickers reopen at their current wheel position. The card, shop and type pickers are
            // null until goods info loads, so taps before then do nothing.
            case R.id.ll_brand:
                if (cardPicker != null)
                {
                    cardPicker.show(cardPicker.getWheelView().getCurrentItem());
                }
                break;
            case R.id.ll_brand_shop:
                if (brandShopPicker != null)
                    brandShopPicker.show(brandShopPicker.getWheelView().getCurrentItem());
                break;
            case R.id.ll_goods_type:
                if (goodsTypePicker != null)
                    goodsTypePicker.show(goodsTypePicker.getWheelView().getCurrentItem());
                break;
            case R.id.ll_validity:
                // validityPicker exists from onCreate and reopens at the stored validityIndex, not
                // at the wheel position.
                if (validityPicker != null)
                    validityPicker.show(validityIndex);
                break;
            // Checks the fields in screen order and stops at the first problem, marking that view,
            // then submits.
            case R.id.tv_ok:
                // No picker until goods info has loaded: that, like an empty card list, leaves no
                // card to point at.
                int index = cardPicker == null ? -1 : cardPicker.getWheelView().getCurrentItem();
                if (index < 0 || index >= goodsInfo.cardlist.size())
                {
                    ToastUtils.showUniqueToast(this, "请选择卡券");
                    return;
                }
                PublishGoodsInfo.PublishCardlistEntity cartItem = goodsInfo.cardlist.get(index);

                String cardId = "" + cartItem.id;
                String cardNumber = numberEdit.getText().toString().trim();
                // A card number is required except for type 3, where its row is hidden.
                if (TextUtils.isEmpty(cardNumber)&&publishType!=3)
                {
                    numberEdit.setError("不能为空");
                    numberEdit.requestFocus();
                    return;
                }
                String password = passwordEdit.getText().toString().trim();
                // A password is needed only when the chosen card has type_extra 1, the same rule
                // that shows the password row, and never for type 3.
                if (cartItem.type_extra == 1&&TextUtils.isEmpty(password)&&publishType!=3)
                {
                    passwordEdit.setError("不能为空");
                    passwordEdit.requestFocus();
                    return;
                }

                // Uses the consumption-type wheel's current item as an index into goods_type.
                String typeId = "" + goodsInfo.goods_type.get(goodsTypePicker.getWheelView().getCurrentItem()).id;
                if (TextUtils.isEmpty(typeId))
                {
                    goodsTypeText.setError("请选择消费类型");
                    goodsTypeText.requestFocus();
                    return;
                }
                // Each extra row's value view carries the tag "value", and the values are joined
                // in row order. For example, "A" and "B" give "A,B,", and the trailing comma is
                // cut to "A,B". An empty input, or a choice row never picked, stops the submit.
                int childCount = goodsTypeExtraLayout.getChildCount();
                String typeValues = "";
                for (int i = 0; i < childCount; i++)
                {
                    View valueLayout = goodsTypeExtraLayout.getChildAt(i);
                    TextView valueTextView = (TextView) valueLayout.findViewWithTag("value");
                    String value = valueTextView.getText().toString().trim();
                    if (TextUtils.isEmpty(value))
                    {
                        valueTextView.setError("不能为空");
                        valueTextView.requestFocus();
                        return;
                    }
                    typeValues += value + ",";
                }
                if (typeValues.length() > 0)
                    typeValues = typeValues.substring(0, typeValues.length() - 1);

                // Index 0 is the placeholder shop added after loading, so an unchanged wheel sends
                // "0".
                String bankId = "" + goodsInfo.brand_shop.get(brandShopPicker.getWheelView().getCurrentItem()).id;

                String originalPrice = originalPriceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(originalPrice))
                {
                    originalPriceEdit.setError("不能为空");
                    originalPriceEdit.requestFocus();
                    return;
                }

                String price = priceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(price))
                {
                    priceEdit.setError("不能为空");
                    priceEdit.requestFocus();
                    return;
                }

                // Sends the day count as text, e.g. "7" for the default index 6.
                String validityTime = validityOptions[validityIndex];

                String description = infoEdit.getText().toString().trim();

                String mobile = mobileEdit.getText().toString().trim();
                // A mobile number is required only when sharing (type 2), the only type that shows
                // its row.
                if (publishType == 2 && TextUtils.isEmpty(mobile))
                {
                    mobileEdit.setError("不能为空");
                    mobileEdit.requestFocus();
                    return;
                }

                String stock = totalEdit.getText().toString().trim();
                // Type 3 needs a positive integer stock, so "0", "-3" and "abc" are all rejected.
                // Every other type sends a stock of "1".
                if (publishType == 3)
                {
                    if (TextUtils.isEmpty(stock))
                    {
                        totalEdit.setError("不能为空");
                        totalEdit.requestFocus();
                        return;
                    }
                    try
                    {
                        if (Integer.parseInt(stock) <= 0)
                        {
                            ToastUtils.showLongToast(this, "库存必须大于0");
                            return;
                        }
                    } catch (NumberFormatException e)
                    {
                        totalEdit.setError("库存数量无效");
                        totalEdit.requestFocus();
                        return;
                    }
                }else
                    stock = "1";

                // With no login, the tap sends nothing.
                if (LoginHelper.isLoggedIn(this))
                {
                    loadingDialog.show();
                    // Cancels an earlier submission, so a double tap leaves only one request live.
                    if (submitCall != null)
                        submitCall.cancel();
                    submitCall = appState.saleCard(submitCallback, cardId, validityTime, typeId, typeValues, originalPrice, price, bankId, description, cardNumber, password, stock, "" + publishType,mobile);
                    appState.addToQueue(submitCall);
                }
                break;
        }
    }

    /**
     * Rebuilds the extra rows for the given goods-type position; an out-of-range position or
     * missing data leaves the area empty.
     */
    private void showGoodsTypeFields(int position)
    {
        goodsTypeExtraLayout.removeAllViews();
        if(goodsInfo==null||position<0||position>=goodsInfo.goods_type.size())
            return;
        List<String> fields = goodsInfo.goods_type.get(position).a;
        int width80 = getResources().getDimensionPixelOffset(R.dimen.width_80);
        int pad10 = getResources().getDimensionPixelOffset(R.dimen.pad_10);
        int pad15 = getResources().getDimensionPixelOffset(R.dimen.pad_15);
        for (String field : fields)
        {
            // "名称" 为输入项，"名称|选项1,选项2" 为选择项
            String[] detail = field.split("\\|");

            // detail[0] is the row label, and the bar is escaped because split takes a regex. For
            // example, "A|x,y" gives label A with options x and y.
            LinearLayout fieldLayout = new LinearLayout(this);
            fieldLayout.setOrientation(LinearLayout.HORIZONTAL);
            fieldLayout.setPadding(pad15, 0, pad15, 0);
            fieldLayout.setBackgroundResource(R.drawable.bg_white_press);

            TextView labelText = new TextView(this);
            labelText.setText(detail[0]);
            labelText.setTextColor(getResources().getColor(R.color.text_black_66));
            labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_small));
            fieldLayout.addView(labelText, width80, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (detail.length > 1)
            {
                String optionStr = detail[1];
                final String[] fieldOptions = optionStr.split(",");

                final TextView valueText = new TextView(this);
                valueText.setTextColor(getResources().getColor(R.color.text_black_27));
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_small));
                valueText.setBackgroundResource(0);
                valueText.setPadding(0, pad10, 0, pad10);
                valueText.setHint("请选择" + detail[0]);
                // The "value" tag lets the submit loop find this view inside its row.
                valueText.setTag("value");
                // id 用于记录已选项的下标
                valueText.setId(0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                fieldLayout.addView(valueText, params);

                final String[] tempOptions = fieldOptions;
                // The whole row is clickable. Each tap creates a new picker that opens at the
                // index last stored in the view id, so a reopened picker starts at the previous
                // choice.
                fieldLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        WheelPickerDialog dialog = new WheelPickerDialog(PublishGoodsActivity.this, tempOptions,
                                "请选择" + detail[0]);
                        dialog.setListener(new WheelPickerDialog.OnItemPickListener()
                        {
                            @Override
                            public void onItemSelected(WheelPickerDialog picker, int index)
                            {
                                // The index written into the id is what the next tap reads.
                                valueText.setText(fieldOptions[index]);
                                valueText.setId(index);
                            }

                            @Override
                            public void onItemScrolled(WheelPickerDialog picker, int index)
                            {

                            }
                        });
                        dialog.show(valueText.getId());
                    }
                });
            } else
            {
                EditText valueEdit = new EditText(this);
                // Label-specific setup: 转让次数 takes digits only, 折扣 and 储值 allow decimals, and any
                // other label keeps the EditText's default input type, because TYPE_NULL serves
                // only as a marker here.
                if(detail[0].equals("折扣"))
                    valueEdit.setHint("请输入该卡的会员折扣");
                else
                    valueEdit.setHint("请输入" + detail[0]);
                int inputType = InputType.TYPE_NULL;
                if(detail[0].equals("转让次数"))
                    inputType = InputType.TYPE_CLASS_NUMBER;
                else if(detail[0].equals("折扣")||detail[0].equals("储值"))
                    inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                if(inputType!=InputType.TYPE_NULL)
                    valueEdit.setInputType(inputType);
                valueEdit.setTag("value");
                valueEdit.setTextColor(getResources().getColor(R.color.text_black_27));
                valueEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_small));
                valueEdit.setBackgroundResource(0);
                valueEdit.setPadding(0, pad10, 0, pad10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                fieldLayout.addView(valueEdit, params);
                // The 有效期 row is not focusable, so no keyboard opens; a tap opens a date picker
                // starting at today.
                if(detail[0].equals("有效期")){
                    valueEdit.setHint("请选择"+detail[0]);
                    valueEdit.setClickable(true);
                    valueEdit.setFocusable(false);
                    final TextView input_date = valueEdit;
                    valueEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatePickerDialog datePickerDialog = new DatePickerDialog(
                                    PublishGoodsActivity.this,
                                    new DatePickerDialog.OnDateSetListener(){
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                                            Calendar c = Calendar.getInstance();
                                            // Dates are packed as year*10000 + month*100 + day,
                                            // with zero-based months on both sides, so integer
                                            // order matches date order. For example, year Y, month
                                            // index 2, day 5 gives Y*10000+205, and today itself
                                            // is accepted.
                                            int picked = year * 10000 + monthOfYear * 100 + dayOfMonth;
                                            int today = c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DATE);
                                            // The shown month is made one-based, giving text like
                                            // Y-3-5. An earlier date leaves the field unchanged
                                            // and shows a toast.
                                            if (picked >= today)
                                                input_date.setText(year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
                                            else
                                                ToastUtils.showUniqueToast(PublishGoodsActivity.this,"有效期请大于当前时间");
                                        }
                                    },
                                    Calendar.getInstance().get(Calendar.YEAR),
                                    Calendar.getInstance().get(Calendar.MONTH),
                                    Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.show();
                        }
                    });
                }
            }

            goodsTypeExtraLayout.addView(fieldLayout);
        }
    }

    /**
     * Binds views and listeners and applies the publish-type layout; the layout must already be
     * set and validityOptions filled.
     */
    private void initViews()
    {
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        if (publishType == 2)
            titleText.setText("共享卡");
        else
            titleText.setText("我要卖卡");
        goodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
        brandShopText = (TextView) findViewById(R.id.tv_brand_shop);
        validityText = (TextView) findViewById(R.id.tv_validity);
        okText = (TextView) findViewById(R.id.tv_ok);
        numberEdit = (EditText) findViewById(R.id.et_number);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        originalPriceEdit = (EditText) findViewById(R.id.et_yuanjia);
        priceEdit = (EditText) findViewById(R.id.et_price);
        infoEdit = (EditText) findViewById(R.id.et_info);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        totalEdit = (EditText) findViewById(R.id.et_total);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_password);
        numberLayout = (LinearLayout) findViewById(R.id.ll_number);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
        totalLayout = (LinearLayout) findViewById(R.id.ll_total);
        goodsTypeExtraLayout = (LinearLayout) findViewById(R.id.ll_goods_type_extra);

        findViewById(R.id.ll_brand).setOnClickListener(this);
        findViewById(R.id.ll_goods_type).setOnClickListener(this);
        findViewById(R.id.ll_brand_shop).setOnClickListener(this);
        findViewById(R.id.ll_validity).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        loadingView = findViewById(R.id.fl_loading);
        loadingView.setVisibility(View.VISIBLE);
        failNetView = findViewById(R.id.fl_failNet);


        // Reads validityOptions, which is why onCreate fills that array before calling here.
        validityText.setText(validityOptions[validityIndex]+"天");
        // Type 2 relabels the button and shows the mobile row; type 3 shows the stock row and
        // hides the number and password rows.
        if (publishType == 2)
        {
            okText.setText("立即分享");
            mobileLayout.setVisibility(View.VISIBLE);
        } else if (publishType == 3)
        {
            totalLayout.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }
        brandText = (TextView) findViewById(R.id.tv_brand);
        transInfoText = (TextView) findViewById(R.id.tv_transinfo);
        transInfoText.setText(transInfo);
    }
    /**
     * Builds name arrays for the three option pickers from goodsInfo and shows each list's first
     * entry as the initial label. An empty list leaves its label unchanged and yields a picker
     * with no items.
     */
    private void bindOptions()
    {
        String[] cardNames = new String[goodsInfo.cardlist.size()];
        for (int i = 0; i < cardNames.length; i++)
        {
            cardNames[i] = goodsInfo.cardlist.get(i).name;
            if(i==0){
                brandText.setText(cardNames[0]);
                // Password row visibility follows the first card's type_extra, the same rule
                // onItemSelected applies after a new pick; type 3 keeps the row hidden.
                if (publishType != 3)
                    if(goodsInfo.cardlist.get(i).type_extra == 1)
                        passwordLayout.setVisibility(View.VISIBLE);
                    else
                        passwordLayout.setVisibility(View.GONE);
            }
        }
        cardPicker = new WheelPickerDialog(this, cardNames,
                "请选择卡券");
        cardPicker.setListener(this);

        String[] shopNames = new String[goodsInfo.brand_shop.size()];
        for (int i = 0; i < shopNames.length; i++)
        {
            shopNames[i] = goodsInfo.brand_shop.get(i).name;
            if(i==0){
                brandShopText.setText(shopNames[i]);
            }
        }
        brandShopPicker = new WheelPickerDialog(this, shopNames,
                "请选择办卡门店");
        brandShopPicker.setListener(this);

        String[] typeNames = new String[goodsInfo.goods_type.size()];
        for (int i = 0; i < typeNames.length; i++)
        {
            typeNames[i] = goodsInfo.goods_type.get(i).name;
            if(i==0){
                goodsTypeText.setText(typeNames[0]);
                // Builds the extra rows for the first consumption type to match the initial label.
                showGoodsTypeFields(0);
            }
        }
        goodsTypePicker = new WheelPickerDialog(this, typeNames,
                "请选择消费类型");
        goodsTypePicker.setListener(this);
    }
    @Override
    public void onItemScrolled(WheelPickerDialog picker, int position) {

    }

    @Override
    public void onItemSelected(WheelPickerDialog picker, int position) {
        // The four pickers share this listener and are told apart by reference; each position
        // indexes the same list its names came from.
        if (picker == validityPicker)
        {
            validityIndex = position;
            validityText.setText(validityOptions[position]+"天");
        } else if (picker == cardPicker)
        {
            PublishGoodsInfo.PublishCardlistEntity entity = goodsInfo.cardlist.get(position);
            brandText.setText(entity.name);
            if (publishType != 3)
                if(entity.type_extra == 1)
                    passwordLayout.setVisibility(View.VISIBLE);
                else
                    passwordLayout.setVisibility(View.GONE);
        }else if(picker == brandShopPicker)
        {
            brandShopText.setText(goodsInfo.brand_shop.get(position).name);
        }else if(picker == goodsTypePicker)
        {
            goodsTypeText.setText(goodsInfo.goods_type.get(position).name);
            showGoodsTypeFields(position);
        }
    }

    /**
     * State comes from the saved instance when the activity is recreated, otherwise from the
     * intent, with type defaulting to 1. Order matters: the layout must be set and validityOptions
     * filled before initViews, and reload runs last because its callback touches the views
     * initViews binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
        {
            goodsId = getIntent().getStringExtra("id");
            transInfo = getIntent().getStringExtra("transinfo");
            publishType = getIntent().getIntExtra("type",1);
        } else
        {
            goodsId = savedInstanceState.getString("id");
            transInfo = savedInstanceState.getString("transinfo");
            publishType = savedInstanceState.getInt("type",1);
        }
        if (TextUtils.isEmpty(goodsId))
        {
            finish();
            return;
        }
        // A null transinfo extra becomes "" before it is shown.
        if (TextUtils.isEmpty(transInfo))
            transInfo = "";

        //回调初始化
        submitCallback = new SubmitCallback(new BasicStatusParser(), this);
        //对话框初始化
        loadingDialog = new DialogFactory(this).createDiyDialog();
        loadingDialog.setCancelable(false);
        // Back while the non-cancelable dialog is showing closes the whole screen, and finish
        // cancels the pending submit; returning false leaves the key unconsumed.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing())
                    finish();
                return false;
            }
        });

        setContentView(R.layout.activity_publish_goods);
        adjustTitleHeight(findViewById(R.id.ll_title));

        for (int i = 0; i < validityOptions.length; i++)
            validityOptions[i] = (i + 1) + "";
        validityPicker = new WheelPickerDialog(this, validityOptions,
                "请选择有效期");
        validityPicker.setListener(this);

        initViews();
        reload();
    }
    /**
     * Saves the same three keys onCreate reads back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("id", goodsId);
        outState.putString("transinfo", transInfo);
        outState.putInt("type", publishType);
    }
    /**
     * Reports pause and resume to the JPush SDK.
     */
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
}
