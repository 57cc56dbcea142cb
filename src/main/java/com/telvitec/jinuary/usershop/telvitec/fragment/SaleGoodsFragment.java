/*
 * Loads a brand list from the server and lets the user choose a brand, either from a wheel picker
 * or by tapping one of at most two brand tiles, then opens the publishing screen for that brand.
 * onCreate gets the ShopApi from the application and creates the response callback. onViewCreated
 * wires the views and calls loadData, which queues the request. On success the callback fills
 * brands, brandNames, the picker and the tiles; on error it shows a retry view. The picker index
 * in selectedBrand drives the confirm button, while the visible tile check mark drives the share
 * button.
 */
package com.telvitec.jinuary.usershop.telvitec.fragment;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.RequestHandle;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.DialogFactory;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseApplication;
import com.telvitec.jinuary.usershop.app.BaseFragment;
import com.telvitec.jinuary.usershop.app.ShopApi;
import com.telvitec.jinuary.usershop.callback.StatusResponseHandler;
import com.telvitec.jinuary.usershop.telvitec.activity.PublishGoodsActivity;
import com.telvitec.jinuary.usershop.telvitec.activity.ShareBrandActivity;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;
import com.telvitec.jinuary.usershop.util.WheelPickerDialog;
import com.telvitec.jinuary.usershop.util.WheelPickerDialog.OnItemPickListener;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SaleGoodsFragment extends BaseFragment implements OnClickListener {
    private WheelPickerDialog brandPicker;
    private String[] brandNames;
    /**
     * Index into brands and brandNames. The picker sets it, and each successful load resets it to
     * 0.
     */
    private int selectedBrand;
    private TextView brandText;
    private LinearLayout brandLayout;
    private ShopApi requestManager;
    private BrandListCallback brandRequest;
    /**
     * Handle of the last queued request, kept so that loadData can cancel it before queuing
     * another.
     */
    private RequestHandle<?> request;
    private Dialog loadingDialog;
    private View loadingView2;
    private View failNetView2;
    private List<BrandInfo> brands = new ArrayList<BrandInfo>();
    /**
     * Check-mark views of the tiles, in tile order, so index i here matches brands index i; the
     * tiles are built from the head of the same list.
     */
    private List<View> brandCheckViews = new ArrayList<View>();

    // Shows at most two brand tiles, followed by a "view all" tile.
    private void addBrandViews(LinearLayout parent, List<BrandInfo> infos) {
        int margin = getActivity().getResources().getDimensionPixelOffset(R.dimen.pad_10);
        // The width is taken as 12/30 of the screen, with integer division done first. For a 1080
        // px screen, 1080/30 = 36 and 36*12 = 432; the height is then 432/125*80 = 276.48,
        // truncated to 276, which keeps a 125:80 ratio.
        int w = (getActivity().getResources().getDisplayMetrics().widthPixels /30) * 12;
        int h = (int) (w / 125.0 * 80);
        // Clearing both lists first means a reload replaces the tiles rather than adding to them,
        // and it drops check views from the earlier set.
        parent.removeAllViews();
        brandCheckViews.clear();
        int count = infos.size();
        count = count > 2 ? 2 : count;
        for (int i = 0; i < count; i++) {
            BrandInfo info = infos.get(i);
            View itemView = View.inflate(getActivity(), R.layout.hot_group_zzt_goods, null);
            // The tag carries the tile position to the click listener, which is shared logic for
            // every tile.
            itemView.setTag(i);
            RoundedImageView logo = (RoundedImageView) itemView.findViewById(R.id.roundImageView);
            ImageOptions.imageLoader.displayImage(info.b_pic, logo, ImageOptions.rgbOptions);
            View checkbox = itemView.findViewById(R.id.checkbox);
            brandCheckViews.add(checkbox);
            TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            title.setText(info.brand_name);
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Makes only the tapped tile's check mark visible and hides the rest, so at
                    // most one tile is marked; tapping a marked tile leaves it marked.
                    int position = (int) v.getTag();
                    for (int i = 0; i < brandCheckViews.size(); i++) {
                        if(i == position) {
                            brandCheckViews.get(position).setVisibility(View.VISIBLE);
                        } else {
                            brandCheckViews.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            });
            LayoutParams layoutParams = new LayoutParams(w, h);
            layoutParams.leftMargin = margin;
            parent.addView(itemView, layoutParams);
        }
        // Trailing tile added after the brand tiles; it opens the full brand list with type 1.
        TextView moreView = new TextView(getActivity());
        moreView.setBackgroundResource(R.drawable.shape_f6_corner);
        moreView.setTextColor(getActivity().getResources().getColor(R.color.text_aaaaaa));
        moreView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textdp_size_large));
        moreView.setGravity(Gravity.CENTER);
        moreView.setText("查看全部>>");
        moreView.setTextSize(COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textdp_size_medium));
        LayoutParams layoutParams = new LayoutParams(w, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareBrandActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        parent.addView(moreView, layoutParams);
    }

    private void initViews(View root) {
        TextView titleText = (TextView) root.findViewById(R.id.tv_title);
        titleText.setText("卖卡");
        root.findViewById(R.id.ib_back).setVisibility(View.GONE);
        loadingView2 = root.findViewById(R.id.fl_loading);
        // Stays visible until the callback hides it, whether the load succeeds or fails.
        loadingView2.setVisibility(View.VISIBLE);
        failNetView2 = root.findViewById(R.id.fl_failNet);
        // These three views route to this fragment's onClick switch.
        root.findViewById(R.id.ll_brand).setOnClickListener(this);
        root.findViewById(R.id.tv_ok).setOnClickListener(this);
        brandText = (TextView) root.findViewById(R.id.tv_brand);
        brandLayout = (LinearLayout) root.findViewById(R.id.ll_brand2);
        root.findViewById(R.id.ll_share).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sale_goods, container, false);
    }

    @Override
    protected void loadData() {
        // Cancels the earlier request through its handle, so a retry does not queue a second live
        // request beside it.
        if (request != null) {
            request.cancel();
        }
        request = requestManager.getBrandList(brandRequest, "0");
        requestManager.addToQueue(request);
    }

    /**
     * The empty body does not call super, so the base class's visibility-hint handling never runs;
     * loading starts from onViewCreated instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void startActivity(Intent intent) {
        // Every start from this fragment gets the slide-in animation, including the tile, button
        // and share paths, since they all come through here.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.activity_anim_in, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new DialogFactory(getActivity()).createDiyDialog();
        loadingDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes the dialog. Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        // The application's appState serves as the request manager for every call here.
        requestManager = ((BaseApplication) getActivity().getApplication()).appState;
        // The TypeToken keeps the generic Group<BrandInfo> type at runtime, so the handler can
        // parse the response as a typed list.
        brandRequest = new BrandListCallback(getActivity(), new TypeToken<Group<BrandInfo>>() {
        }.getType());
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        adjustTitleHeight(rootView.findViewById(R.id.ll_title));
        initViews(rootView);
        // loadData needs requestManager and brandRequest from onCreate, and the callback writes to
        // the views set up in initViews, so this call must come last.
        loadData();
    }

    private class BrandListCallback extends StatusResponseHandler<BrandInfo> {

        public BrandListCallback(Context context, Type listType) {
            super(context, listType);
        }

        @Override
        protected void onResult(ResponseObject object, ErrorInfo error) {
            loadingView2.setVisibility(View.GONE);
            // The instanceof test is false for null, so this branch runs only for a Group
            // response.
            if (object != null && object instanceof Group) {
                @SuppressWarnings("unchecked")
                Group<BrandInfo> bands = (Group<BrandInfo>) object;
                brands.clear();
                brands.addAll(bands);
                // Rebuilt at the size of the new list. The first brand's name is shown as the
                // default, which matches selectedBrand being reset to 0.
                brandNames = new String[brands.size()];
                for (int i = 0; i < brands.size(); i++) {
                    brandNames[i] = brands.get(i).brand_name;
                    if (i == 0) {
                        brandText.setText(brandNames[i]);
                    }
                }
                selectedBrand = 0;
                // A fresh picker is made on each successful load so that it lists the current
                // names.
                brandPicker = new WheelPickerDialog(getActivity(), brandNames, "请选择品牌");
                brandPicker.setListener(new OnItemPickListener() {

                    @Override
                    public void onItemSelected(WheelPickerDialog dialog, int index) {
                        selectedBrand = index;
                        if (brandNames != null) {
                            // The name shown is the picked index; selectedBrand then sends that
                            // same brand's id when the confirm button is tapped.
                            brandText.setText(brandNames[index]);
                        }
                    }

                    @Override
                    public void onItemScrolled(WheelPickerDialog dialog, int index) {
                    }
                });
                // Tiles are built from the same list in the same order as brands, which keeps tile
                // and brand indexes aligned.
                addBrandViews(brandLayout, bands);
            }
            // Checked separately from the success branch, so if both an object and an error
            // arrive, both run.
            if (error != null) {
                failNetView2.setVisibility(View.VISIBLE);
                failNetView2.findViewById(R.id.btn_failNet).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry swaps the failure view back to the loading view and requests the
                        // list again.
                        failNetView2.setVisibility(View.GONE);
                        loadingView2.setVisibility(View.VISIBLE);
                        loadData();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_brand:
            // The picker exists only after a successful load, so tapping here before that does
            // nothing.
            if (brandPicker != null) {
                brandPicker.show(selectedBrand);
            }
            break;
        case R.id.tv_ok:
            Intent intent = new Intent(getActivity(), PublishGoodsActivity.class);
            // With an empty brands list, for example before loading finishes or after an empty
            // response, index 0 fails this check and a toast appears instead.
            if (selectedBrand >= 0 && selectedBrand < brands.size()) {
                intent.putExtra("id", brands.get(selectedBrand).id);
                startActivity(intent);
            } else {
                ToastUtils.showUniqueToast(getActivity(), "未知错误,请重试");
            }
            break;

        case R.id.ll_share:
            // If the user is not logged in, the tap does nothing.
            if (LoginHelper.isLoggedIn(getActivity())) {
                // The size check keeps brands.get(i) in range for each tile index. With 2 tiles
                // and 5 brands, i only reaches 1.
                if (brandCheckViews != null && brands != null && brandCheckViews.size() <= brands.size()) {
                    for (int i = 0; i < brandCheckViews.size(); i++) {
                        if (brandCheckViews.get(i).getVisibility() == View.VISIBLE) {
                            Intent publishIntent = new Intent(getActivity(), PublishGoodsActivity.class);
                            publishIntent.putExtra("id", brands.get(i).id);
                            publishIntent.putExtra("transinfo", brands.get(i).transinfo);
                            publishIntent.putExtra("type", 1);
                            startActivity(publishIntent);
                            return;
                        }
                    }
                }
                // Reached when no tile has a visible check mark, so the user is asked to pick a
                // brand first.
                ToastUtils.showUniqueToast(getActivity(), "请先选择品牌");
            }
            break;
        default:
            break;
        }
    }

}
