package com.telvitec.jinuary.common.net;

/**
 * A response body that could not be turned into the expected result.
 */
public class ParseException2 extends ErrorInfo {

	public ParseException2() {
	}
}
