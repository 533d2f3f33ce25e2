/*
 * Builds a configuration query, {"m":"cfg","cfgcmd":parameter followed by "?"}, for MagnaRequest
 * to send.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MagnaRequestConfigGet extends MagnaRequest<MagnaResponseConfigGet> {

    private static final String TAG = "MagnaRequestConfigSet";


    public MagnaRequestConfigGet(String parameter){
        super(MagnaResponseConfigGet.class);

        JSONObject jo = new JSONObject();

        try {

            jo.put("m", "cfg");
            // A parameter of "speed" becomes "speed?". The answer must lack an "m" key, because
            // MagnaRequest skips any incoming message that has one.
            jo.put("cfgcmd", parameter + "?");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setData(jo.toString().getBytes());
    }

}
