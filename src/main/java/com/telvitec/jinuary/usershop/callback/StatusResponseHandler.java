/*
 * ResponseCallback subclass that sets the inherited debug flag to false and reports true for any
 * BasicStatus other than "_0000", after toasting its message and, for "_0005", opening login.
 */
package com.telvitec.jinuary.usershop.callback;

import android.content.Context;

import com.telvitec.jinuary.common.api.ResponseCallback;
import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;
import com.telvitec.jinuary.common.ui.ToastUtils;
import com.telvitec.jinuary.usershop.v1.network.LoginHelper;

import java.lang.reflect.Type;

public abstract class StatusResponseHandler<T extends ResponseObject> extends ResponseCallback<T> {

	public StatusResponseHandler(Context context, Type type) {
		super(context, type);
		debug = false;
	}

	@Override
	protected ResponseObject parseResult(String response) {
		return null;
	}

	@Override
	protected boolean checkStatus(BasicStatus status) {
		// Returns true only for a non-null status whose code is not "_0000"; a null status returns
		// false.
		if (status != null && !status.status.equals("_0000")) {
			ToastUtils.showToast(context, status.msg, 1000);
			if (status.status.equals("_0005")) {
				LoginHelper.gotoLogin(context);
			}
			return true;
		}
		return false;
	}
}
