/*
 * Converts JSON messages from the connection into RESULT objects in three stages. It keeps only
 * messages with an "m" key. It acknowledges any message that has an "i" id by sending {"i":id}
 * back over the same connection. It then decodes the message with Moshi into the class given at
 * construction. The bytes are parsed separately in each stage.
 */
package com.selvitia.wrapper.acdeviceconnection.subscription;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class MagnaSubscription<RESULT> extends BaseSubscription<RESULT> {

    private static final String TAG = "MagnaSubscription";

    public MagnaSubscription(Class<RESULT> resultType) {
        super(resultType);
    }

    /**
     * Filter non-data messages
     */
    @Override
    public Observable<RESULT> execute() {

        return getConnection().receive().filter(new Func1<byte[], Boolean>() {
            @Override
            public Boolean call(byte[] bytes) {

                try {
                    // Uses the platform default charset. Malformed JSON is printed and then
                    // dropped by returning false.
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    if (jsonObject.has("m")) {
                        // only data
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        }).doOnNext(new Action1<byte[]>() {
            @Override
            public void call(byte[] bytes) {

                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // For the example data with "i":101, this sends {"i":101} before the message
                    // reaches map, because doOnNext runs ahead of map for each item.
                    if (jsonObject.has("i")) {

                        JSONObject confirmation = new JSONObject();
                        // getInt throws JSONException when "i" is not numeric, and that exception
                        // is caught below.
                        int i = jsonObject.getInt("i");
                        confirmation.put("i", i);

                        // The send is subscribed here on its own, so its success or failure never
                        // reaches the returned stream; an error is only printed.
                        getConnection().send(confirmation.toString().getBytes()).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                Log.d(TAG, "Successfully sent data.");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).map(new Func1<byte[], RESULT>() {
            @Override
            public RESULT call(byte[] bytes) {

                // A new Moshi instance and adapter are built for every message. RESULT's field
                // names must match the JSON keys.
                JsonAdapter<RESULT> jsonAdapter = new Moshi.Builder().build().adapter(getResultType());

                try {
                    return jsonAdapter.fromJson(new String(bytes));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only IOException is caught, and it turns the message into null in the stream.
                // Other exceptions propagate as stream errors.
                return null;
            }
        });
    }
}
