/*
 * Plain JUnit checks of the response parsers. Each test feeds a JSON body through parseObject via
 * parse and casts the result to the type the status calls for: a BasicStatus on failure, or the
 * data type on success.
 */
package com.telvitec.jinuary.usershop.v1.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.Group;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.usershop.v1.type.CouponListInfo;
import com.telvitec.jinuary.usershop.v1.type.GroupListInfo;

import com.telvitec.jinuary.common.api.StatusParser;

import org.json.JSONObject;
import org.junit.Test;

public class ParserRulesTest {

	private static ResponseObject parse(StatusParser parser, String body) throws Exception {
		return parser.parseObject(new JSONObject(body));
	}

	@Test
	public void failureStatusIsReturnedWithMessageOverMsg() throws Exception {
		// Both msg and message are present; the expected text comes from message, and the status
		// is kept exactly as sent.
		ResponseObject r = parse(new CouponListParser(), "{\"status\":\"_0003\",\"msg\":\"a\",\"message\":\"券已失效\",\"data\":{\"id\":\"1\"}}");
		assertTrue(r instanceof BasicStatus);
		assertEquals("_0003", ((BasicStatus) r).status);
		assertEquals("券已失效", ((BasicStatus) r).msg);
	}

	@Test
	public void couponListParserReadsOneCouponFromDataObject() throws Exception {
		CouponListInfo c = (CouponListInfo) parse(new CouponListParser(),
				"{\"status\":\"_0000\",\"data\":{\"id\":\"7\",\"name\":\"满100减10\",\"balance\":10,\"indate\":30}}");
		assertEquals("7", c.id);
		assertEquals(10.0, c.balance, 0);
		assertEquals(30, c.indate);
	}

	@Test
	public void successWithoutDataGivesEmptyGroup() throws Exception {
		// Status "0" counts as success here, since a Group comes back rather than a BasicStatus,
		// and a body with no data gives an empty one.
		Group<?> g = (Group<?>) parse(new CouponInfoParser(), "{\"status\":\"0\"}");
		assertTrue(g.isEmpty());
	}

	@Test
	public void groupSectionsAreLabelledInServerOrder() throws Exception {
		// The empty normal array still makes a section, so two sections come back, labelled in the
		// order their keys appear. The field taget is read into tag.
		Group<?> g = (Group<?>) parse(new GroupListParser(),
				"{\"status\":\"_0000\",\"data\":{\"tailor\":[{\"tg_id\":\"5\",\"taget\":\"hot\",\"goodsNum\":2}],\"normal\":[]}}");
		assertEquals(2, g.size());
		Group<?> tailor = (Group<?>) g.get(0);
		assertEquals("拼货团", tailor.getType());
		assertEquals("hot", ((GroupListInfo) tailor.get(0)).tag);
		assertEquals("普通团", ((Group<?>) g.get(1)).getType());
	}
}
