/*
 * Response that holds a list of reserve category entries and a list of banner title strings; both
 * lists start empty, not null.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveFrom implements ResponseObject {
	private static final long serialVersionUID = 1L;
	/*菜品分类信息*/
	public List<ReserveDQInfo> dqpc = new ArrayList<>();
	/*折叠标题,用于动画滑动折叠的标题*/
	public List<String> bunner = new ArrayList<>();
}
