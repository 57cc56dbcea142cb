/*
 * Holds share content (title, url, picture and text, all defaulting to empty) and declares a fixed
 * serialVersionUID.
 */
package com.telvitec.jinuary.usershop.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class ShareResultInfo implements ResponseObject {

	private static final long serialVersionUID = 1L;
    public String title = "";
    public String url = "";
    public String pic = "";
    public String content = "";
}
