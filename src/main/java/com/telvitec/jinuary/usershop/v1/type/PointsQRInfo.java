/*
 * Holds only a picture reference, empty until set.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

/**
 * 积分
 *
 */
public class PointsQRInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	public String pic = ""; // 图片
}
