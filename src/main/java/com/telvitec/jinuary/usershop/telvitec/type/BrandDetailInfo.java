/*
 * Holds one brand detail entry: an image address and its detail text.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class BrandDetailInfo implements ResponseObject {
    public String imageaddr = "";
    public String detail = "";
}
