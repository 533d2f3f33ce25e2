/*
 * Builds a {"m":"sub","t":topic} request sent by MagnaRequest, and the reply is parsed into
 * MagnaResponseSubscribe.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MagnaRequestSubscribe extends MagnaRequest<MagnaResponseSubscribe> {

    private static final String TAG = "MagnaRequestSubscribe";

    public MagnaRequestSubscribe(String topic){
        super(MagnaResponseSubscribe.class);

        JSONObject jo = new JSONObject();

        try {

            jo.put("m", "sub");
            jo.put("t", topic);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored as raw JSON bytes, which MagnaRequest parses again at execute time to add the
        // call id.
        this.setData(jo.toString().getBytes());
    }


}
