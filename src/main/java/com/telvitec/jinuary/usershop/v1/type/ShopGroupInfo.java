package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.List;

/**
 * Group-buy entry. The time fields default to a non-empty value, so an empty check cannot tell
 * whether the server sent one.
 */
public class ShopGroupInfo implements ResponseObject {
	private static final long serialVersionUID = 1L;
	public String add_time = "2015-11-04 21:50:35";//团购开始时间
	public String end_time = "2015-11-04 21:50:35";//结束时间
	public String update_time = "2015-11-04 21:50:35";//更新时间
	public String title = "";//标题
	public String info = "";//概述
	public String status = "";//团单状态
	public String num = "0";//参团人数
	public String tg_id = "";//团购id
	public String shop_id = "";//优聚馆id
	public String ziqu = "";//自取日期和时段
	public String kuaidi = "";//快递邮费
	public String quhuodian = "";//取货地点
	public String quhuodianstr = "";//所有店面城市_地址
	public String b_pic = "";//团购图片
	public String s_pic = "";//团购小图标
	public String isTailorGroup = "0";//是否团采，是：1-7
	public String tailorGroupNum = "0";//参与团采人数
	public String origin = "";
	public boolean isWeek = false;//是否标记为本周最优
	public String comment_num = "";//商品评论数
	public String shop_img = "";//优聚馆图片
	public String shop_name = "";//优聚馆名称
	public String shop_address = "";//优聚馆地址
	public String shop_mobile = "";//优聚馆电话		
	public double yunfei;//运费，用于详情页显示。
	public double limitMoney;//限制使用的代金劵额度，可能没有


	/**
	 * comments and searchKey stay null unless filled, unlike the Group fields below, which start
	 * empty.
	 */
	public List<CommentInfo> comments;//评论内容，热搜时才有的。，搜索查询时。
	public int rate;//评论出现率，搜索查询时有的。
	public List<String> searchKey;//相关商品关键字。

	public Group<GroupGoodsInfo> goodsInfos = new Group<>();

	public Group<GroupStoryInfo> storyInfos = new Group<>();


	public String user_name = "";//昵称




}
