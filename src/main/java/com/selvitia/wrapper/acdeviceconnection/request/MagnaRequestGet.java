/*
 * Builds a {"m":"get","t":type} request for MagnaRequest to send, and the reply is parsed into
 * MagnaResponseGet.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import org.json.JSONException;
import org.json.JSONObject;

public class MagnaRequestGet extends MagnaRequest<MagnaResponseGet> {

    private static final String TAG = "MagnaRequestGet";

    public MagnaRequestGet(String type){
        super(MagnaResponseGet.class);

        JSONObject jo = new JSONObject();

        try {

            jo.put("m", "get");
            jo.put("t", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The matching reply must lack an "m" key, because MagnaRequest skips any incoming message
        // that has one.
        this.setData(jo.toString().getBytes());
    }



}
