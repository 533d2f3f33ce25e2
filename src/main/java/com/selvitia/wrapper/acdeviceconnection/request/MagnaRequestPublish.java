package com.selvitia.wrapper.acdeviceconnection.request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MagnaRequestPublish extends MagnaRequest<MagnaResponsePublish> {

    private static final String TAG = "MagnaRequestPublish";

    /**
     * switches must not be null, since its size is read. An empty list sends no "tsw".
     */
    public MagnaRequestPublish(String topic, JSONObject payload, double frequency, ArrayList<String> switches){
        super(MagnaResponsePublish.class);

        JSONObject jo = new JSONObject();

        try {

            jo.put("m", "pub");
            jo.put("t", topic);
            // The payload is nested as a JSON object under "d", not as a string.
            jo.put("d", payload);
            // the frequency is optional and only sent when non-zero
            if(frequency != 0.0){
                jo.put("f", frequency);
            }
            // "tsw" is sent as a single value for one entry, as an array for several
            if(switches.size() == 1){
                jo.put("tsw", switches.get(0));
            } else if(switches.size() > 1){
                jo.put("tsw", new JSONArray(switches) );
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setData(jo.toString().getBytes());
    }

}
