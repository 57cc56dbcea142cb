package com.telvitec.jinuary.common.type;

/**
 * The status and message every server response carries.
 */
public class BasicStatus implements ResponseObject {

	private static final long serialVersionUID = 1L;

	public String status = "";
	public String msg = "";

	public BasicStatus() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
