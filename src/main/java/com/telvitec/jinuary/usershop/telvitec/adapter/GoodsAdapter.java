/*
 * Binds GoodsInfo entries to item_goods_list rows, reusing rows through a holder in the view tag.
 * Each row shows the title, distance, shop name ("所有门店" when empty), a price with a unit suffix
 * chosen by goods_type_id, a discount label derived from price and yuanjia, the padded type name
 * and the picture.
 */
package com.telvitec.jinuary.usershop.telvitec.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvitec.jinuary.common.app.BaseListAdapter;
import com.telvitec.jinuary.common.ui.ImageOptions;
import com.telvitec.jinuary.common.view.RoundedImageView;
import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.telvitec.type.GoodsInfo;

import java.util.List;

public class GoodsAdapter extends BaseListAdapter<GoodsInfo> {

	public GoodsAdapter(List<GoodsInfo> list, Context context) {
		super(list, context);
	}

	private class GoodsViewHolder {
		public RoundedImageView photo;
		public TextView name;
		public TextView distance;
		public TextView shopName;
		public TextView price;
		public TextView originalPrice;
		public TextView goodsType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_list, parent, false);
			holder.photo = (RoundedImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tv_shopname);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.tv_yuanjia);
			holder.goodsType = (TextView)convertView.findViewById(R.id.tv_goods_type_name);
			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}
		GoodsInfo goods = list.get(position);
		holder.name.setText(goods.title);
		// Concatenating with "" turns distance into text whatever its field type.
		holder.distance.setText("" + goods.distance);
		if(TextUtils.isEmpty(goods.shop_name)){
			holder.shopName.setText("所有门店");
		}else{
			holder.shopName.setText(goods.shop_name);
		}
		String price = "¥" + goods.price;
		//按商品类型在价格后追加附加信息
		if(goods.goods_type_id == 1){
			// For type 1, the text after the first colon of extra[0] is appended with "次". For
			// example, price "99" with extra[0] "count:10" gives "¥99/10次".
			if(!goods.extra.isEmpty())
				price += "/" + goods.extra.get(0).split(":")[1] + "次";
		}else if(goods.goods_type_id == 2){
			// For type 2, extra[1] is split the same way with no suffix: "unit:month" gives
			// "¥99/month". Other types get no suffix.
			if(goods.extra.size() > 1)
				price += "/" + goods.extra.get(1).split(":")[1];
		}
		// The "¥" at index 0 is shrunk to 0.7 size, and so is everything from the slash onward.
		// The slash can never be at index 0 because "¥" is there, so the > 0 test only checks for
		// its presence.
		SpannableString ps = new SpannableString(price);
		RelativeSizeSpan rss = new RelativeSizeSpan(0.7f); // size为0.7倍的默认字体大小
		ps.setSpan(rss, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置指定斜杠后之后的字体大小
		if(price.indexOf("/") > 0)
			ps.setSpan(new RelativeSizeSpan(0.7f), price.indexOf("/"), price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.price.setText(ps);
		//计算折扣
		double yuanjia = 0;
		// yuanjia starts as the original price and is turned into a discount on a ten-point scale.
		// Price 80 against 100 gives 8.0, shown as "8.0折". An original price that is not above the
		// price, a result below 0.1 or an unparseable number leaves it at 0.
		try{
			double price_d = Double.parseDouble(goods.price);
			yuanjia = Double.parseDouble(goods.yuanjia);
			if(yuanjia > 0 && yuanjia > price_d){
				yuanjia = price_d/yuanjia * 10;
				if(yuanjia < 0.1)
					yuanjia = 0;
			}else
				yuanjia = 0;
		}catch(Exception e){}
		// The label is shown only for a positive discount, and hidden otherwise so recycled rows
		// do not keep an old value.
		if(yuanjia > 0){
			holder.originalPrice.setText(String.format("%.1f", yuanjia) + "折");
			holder.originalPrice.setVisibility(View.VISIBLE);
		}else{
			holder.originalPrice.setVisibility(View.GONE);
		}

		// The surrounding spaces pad the type name inside its label.
		holder.goodsType.setText("  " + goods.goods_type_name + "  ");

		ImageOptions.imageLoader.displayImage(goods.b_pic, holder.photo, ImageOptions.rgbOptions);

		return convertView;
	}

}
