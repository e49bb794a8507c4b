/*
 * Carries a request id and a cancel reason as public fields; the empty constructor lets Firebase
 * build one from a snapshot, ignoring extra properties.
 */
package com.talsara.fluiido.utils;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class CallRequest {

    public String req_id;
    public String req_cancel_reason;

    public CallRequest( String req_id, String req_cancel_reason ) {
        this.req_id = req_id;
        this.req_cancel_reason = req_cancel_reason;
    }

    public CallRequest() {
        // Default constructor required for calls to DataSnapshot.getValue(CallRequest.class)
    }
}
