package com.telvitec.jinuary.common.type;

import java.util.ArrayList;

/**
 * A list of results, with an optional type label (used as a section header).
 */
public class Group<T> extends ArrayList<T> implements ResponseObject {

	private static final long serialVersionUID = 1L;

	private String type;

	public Group() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
