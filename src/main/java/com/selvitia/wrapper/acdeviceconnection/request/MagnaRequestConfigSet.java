/*
 * Builds a "cfg" configuration command that joins parameter and value with a colon and is sent
 * through MagnaRequest.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MagnaRequestConfigSet extends MagnaRequest<MagnaResponseConfigSet> {

    private static final String TAG = "MagnaRequestConfigSet";

    public MagnaRequestConfigSet(String parameter, String value){
        super(MagnaResponseConfigSet.class);

        JSONObject jo = new JSONObject();

        try {

            jo.put("m", "cfg");
            // For parameter "speed" and value "3" the command is "speed:3". A colon inside either
            // part is not escaped.
            jo.put("cfgcmd", parameter + ":" + value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setData(jo.toString().getBytes());
    }

}
