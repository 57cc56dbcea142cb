/*
 * Binds BrandInfo entries to item_brand_share rows, reusing rows through a holder stored in the
 * view tag. Each row shows the brand name, description and picture and hides the distance. Its
 * button opens PublishGoodsActivity with the brand id, the transfer info and the adapter's
 * shareType. The public shareType also picks the button caption.
 */
package com.telvitec.jinuary.usershop.telvitec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.activity.PublishGoodsActivity;
import com.telvitec.jinuary.usershop.telvitec.type.BrandInfo;

import java.util.List;

public class BrandAdapter extends BaseListAdapter<BrandInfo> {

	private class BrandViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView distance;
		public TextView shopName;
		public TextView shareButton;
		/**
		 * The layout's caption is captured once at inflation, so a recycled row can be restored to
		 * it when shareType is not 1.
		 */
		public CharSequence shareDefaultText;
	}

	public BrandAdapter(List<BrandInfo> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandViewHolder holder;
		if (convertView == null) {
			holder = new BrandViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_brand_share, parent, false);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tv_shopname);
			holder.shareButton = (TextView) convertView
					.findViewById(R.id.tv_share);
			holder.shareDefaultText = holder.shareButton.getText();
			convertView.setTag(holder);
		} else {
			holder = (BrandViewHolder) convertView.getTag();
		}
		BrandInfo brandInfo = list.get(position);
		holder.name.setText(brandInfo.brand_name);

		holder.distance.setText(brandInfo.distance);
		// The distance text is still set, but the view is always hidden.
		holder.distance.setVisibility(View.GONE);
		holder.shopName.setText(brandInfo.description);

		ImageOptions.imageLoader.displayImage(brandInfo.b_pic, holder.photo, ImageOptions.rgbOptions);

		// A new listener on each bind captures this row's brand, so a recycled view never opens
		// the previous brand.
		holder.shareButton.setOnClickListener(new PublishClickListener(brandInfo.id, brandInfo.transinfo));
		
		// Both branches set the text because views are recycled. A row once shown as "去卖卡" must be
		// reset when shareType changes.
		if(shareType == 1){
			holder.shareButton.setText("去卖卡");
		} else {
			holder.shareButton.setText(holder.shareDefaultText);
		}

		return convertView;
	}

	private class PublishClickListener implements View.OnClickListener{
		private String brandId = "";
		private String transInfo = "";

		public PublishClickListener(String id, String transInfo){
			brandId = id;
			this.transInfo = transInfo;
		}

		@Override
		public void onClick(View v) {
			Intent publish = new Intent(context, PublishGoodsActivity.class);
			publish.putExtra("id", brandId);
			// shareType is read when the button is clicked, not when the row was bound.
			publish.putExtra("type", shareType);
			publish.putExtra("transinfo", transInfo);
			context.startActivity(publish);
		}

	}

	/**
	 * Defaults to 2; a value of 1 switches the caption and is also the "type" extra sent on click.
	 */
	public int shareType = 2;

}
