/*
 * Drives ResponseParser and StatusResponseHandler directly through onSuccess with fixed bodies,
 * and the overridden onResult copies what it gets into content and error. check runs the four
 * shared cases, each on a new callback from a Factory, while ShadowToast and ShadowActivity show
 * which toast appeared and whether login was started. Only the bad-JSON case differs between the
 * two callbacks, so it is passed in.
 */
package com.telvitec.jinuary.usershop.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.telvitec.jinuary.common.api.EmptyDataException;
import com.telvitec.jinuary.common.api.MessageException;
import com.telvitec.jinuary.common.client.BasicStatusParser;
import com.telvitec.jinuary.common.net.ErrorInfo;
import com.telvitec.jinuary.common.net.ParseException2;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.api.StringListener;
import com.telvitec.jinuary.usershop.app.AppConstants;
import com.telvitec.jinuary.usershop.v1.activity.LoginActivity;
import com.telvitec.jinuary.usershop.v1.type.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The two response callbacks on success, a failure status, "_0005", an empty body and bad JSON. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

	/**
	 * Filled by the overridden onResult and reset by run before each body.
	 */
	private Activity activity;
	private ResponseObject content;
	private ErrorInfo error;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void responseParserPath() {
		check(() -> new ResponseParser(new BasicStatusParser(), activity) {
			@Override
			protected void onResult(ResponseObject c, ErrorInfo e) {
				super.onResult(c, e);
				content = c;
				error = e;
			}
		}, ParseException2.class, "解析错误");
		// A success status parses into a BasicStatus handed to onResult.
		assertEquals("_0000", ((BasicStatus) run(new ResponseParser(new BasicStatusParser(), activity) {
			@Override
			protected void onResult(ResponseObject c, ErrorInfo e) {
				content = c;
			}
		}, "{\"status\":\"_0000\",\"msg\":\"好\"}")).status);
	}

	@Test
	public void statusResponseHandlerPath() {
		check(() -> new StatusResponseHandler<UserInfo>(activity, UserInfo.class) {
			@Override
			protected void onResult(ResponseObject c, ErrorInfo e) {
				content = c;
				error = e;
			}
		}, MessageException.class, "value of Status type is error2");
		UserInfo user = (UserInfo) run(new StatusResponseHandler<UserInfo>(activity, UserInfo.class) {
			@Override
			protected void onResult(ResponseObject c, ErrorInfo e) {
				content = c;
			}
		}, "{\"status\":\"_0000\",\"msg\":\"\",\"data\":{\"nick_name\":\"amy\"}}");
		// On success the data object is mapped into the requested UserInfo type.
		assertEquals("amy", user.nick_name);
	}

	/**
	 * Lets check build a new callback for each case, so no state carries over from an earlier
	 * body.
	 */
	private interface Factory {
		StringListener make();
	}

	/** Failure status, "_0005", empty body and bad JSON, each through a fresh callback. */
	private void check(Factory factory, Class<?> badJsonError, String badJsonToast) {
		// A failure status still hands back the parsed status with no error, toasts its msg, and
		// starts nothing.
		BasicStatus failed = (BasicStatus) run(factory.make(), "{\"status\":\"_0002\",\"msg\":\"库存不足\"}");
		assertEquals("_0002", failed.status);
		assertNull(error);
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		ShadowActivity shadow = shadowOf(activity);
		// Reading the next started activity consumes it, so null here means nothing was started
		// and the _0005 check below sees only its own start.
		assertNull(shadow.getNextStartedActivityForResult());

		// Made non-empty so that clearing it by the _0005 path can be seen.
		AppConstants.nickname = "amy";
		run(factory.make(), "{\"status\":\"_0005\",\"msg\":\"请重新登录\"}");
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppConstants.nickname);
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for a result, with request code 101.
		assertEquals(101, login.requestCode);

		// An empty body gives no content, an EmptyDataException, and its toast.
		assertNull(run(factory.make(), ""));
		assertTrue(error instanceof EmptyDataException);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

		// Bad JSON differs by callback. The parser reports ParseException2 with its own toast,
		// while the handler reports a MessageException whose message is toasted.
		assertNull(run(factory.make(), "{oops"));
		assertEquals(badJsonError, error.getClass());
		assertEquals(badJsonToast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clears both fields so a value from an earlier case cannot pass for this one. onSuccess runs
	 * synchronously, so content is ready on return.
	 */
	private ResponseObject run(StringListener callback, String body) {
		content = null;
		error = null;
		callback.onSuccess(body);
		return content;
	}
}
