/*
 * Base parser whose helper builds a BasicStatus from a JSON response's status and message fields;
 * subclasses still implement both ResponseParser methods.
 */
package com.telvitec.jinuary.common.api;

import com.telvitec.jinuary.common.type.BasicStatus;
import com.telvitec.jinuary.common.type.ResponseObject;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatusParser implements ResponseParser<ResponseObject> {

    // Returns a status only when the response carries a non-success status code, else null.
    protected BasicStatus parseStatus(JSONObject object) throws JSONException {
        BasicStatus basicStatus = null;

        // Both "_0000" and "0" count as success. For example, status "1001" yields a status
        // object, while status "0" yields null, and so does a missing status.
        if (object.isNull("status") == false
                && !"_0000".equals(object.getString("status"))
                && !"0".equals(object.getString("status"))) {
            basicStatus = new BasicStatus();
            if (object.isNull("msg") == false) {
                basicStatus.msg = object.getString("msg");
            }
            // When both keys are present, "message" overwrites "msg".
            if (object.isNull("message") == false) {
                basicStatus.msg = object.getString("message");
            }
            basicStatus.setStatus(object.getString("status"));
        }
        return basicStatus;
    }


}
