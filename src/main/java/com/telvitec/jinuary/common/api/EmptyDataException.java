/*
 * Error that ResponseCallback passes when the response body counts as empty.
 */
package com.telvitec.jinuary.common.api;

import com.telvitec.jinuary.common.net.ErrorInfo;

public class EmptyDataException extends ErrorInfo {

}
