/*
 * Holds one brand type option: its id, display name, and an isCheck flag that starts false.
 */
package com.telvitec.jinuary.usershop.telvitec.type;

import com.telvitec.jinuary.common.type.ResponseObject;

public class BrandTypeInfo implements ResponseObject {
    public String type_id = "";
    public String name = "";
    public boolean isCheck = false;
}
