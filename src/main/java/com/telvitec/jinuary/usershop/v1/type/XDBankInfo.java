/*
 * Response carrying a single bank string.
 */
package com.telvitec.jinuary.usershop.v1.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class XDBankInfo implements ResponseObject {
	private static final long serialVersionUID = 1L;
	public String bank="";
	
}
