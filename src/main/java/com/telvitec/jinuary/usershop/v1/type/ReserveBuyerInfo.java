/*
 * A count plus a list of strings that starts empty; count is kept apart from the list's size.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

import java.util.ArrayList;
import java.util.List;

public class ReserveBuyerInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
	public int count = 0;
	public List<String> list = new ArrayList<>();

}
