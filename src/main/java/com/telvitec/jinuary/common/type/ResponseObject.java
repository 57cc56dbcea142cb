package com.telvitec.jinuary.common.type;

import java.io.Serializable;

/**
 * Marker for every parsed server result.
 */
public interface ResponseObject extends Serializable {
}
