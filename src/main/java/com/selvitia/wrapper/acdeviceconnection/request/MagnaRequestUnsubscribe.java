/*
 * Builds a JSON object with m set to unsub and t set to the given topic, and stores its bytes as
 * the request payload.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import org.json.JSONException;
import org.json.JSONObject;

public class MagnaRequestUnsubscribe extends MagnaRequest<MagnaResponseUnsubscribe> {

    private static final String TAG = MagnaRequestUnsubscribe.class.getSimpleName();

    public MagnaRequestUnsubscribe(String topic) {
        super(MagnaResponseUnsubscribe.class);

        JSONObject sub = new JSONObject();
        try {
            sub.put("m", "unsub");
            sub.put("t", topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setData(sub.toString().getBytes());
    }
}
