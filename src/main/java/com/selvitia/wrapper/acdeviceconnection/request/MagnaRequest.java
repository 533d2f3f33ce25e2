/*
 * Sends a JSON request over the connection, stamped with a fresh call id under "i", and returns
 * the first incoming reply carrying that id, parsed with Moshi into the result type. Subclasses
 * only build the JSON body in their constructors through setData. execute reads that body back,
 * adds the id, frames it and sets up the reply listener before sending.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;

public abstract class MagnaRequest<RESULT> extends BaseRequest<RESULT> {

    private static final String TAG = "MagnaRequest";

    /**
     * Shared by every MagnaRequest instance. Each execute that gets past the connection check
     * raises it by one, so the first call uses id 1.
     */
    private static int mCallId = 0;

    public MagnaRequest(Class<RESULT> resultType){
        super(resultType);
    }

    @Override
    public Observable<RESULT> execute() {

        if(this.getConnection() == null){
            return Observable.error(new Exception("Connection was null"));
        }

        ++mCallId;

        JSONObject jRequest;
        try {
            // If the stored data is not valid JSON, the error Observable is returned and nothing
            // is sent, although the id has already been used.
            jRequest = new JSONObject(new String(this.getData()));
            jRequest.put("i", mCallId);
        } catch (JSONException e) {
            e.printStackTrace();
            return Observable.error(e);
        }
        // Every backslash is stripped from the serialized text, so an escaped slash written as \/
        // goes out as /.
        byte[] data = jRequest.toString().replace("\\","").getBytes();
        // the request is sent null-terminated
        ByteBuffer b = ByteBuffer.allocate(data.length + 1);
        b.put(data);
        b.put((byte) 0);

        // The reply is listened for before the request goes out, so a quick reply is not missed.
        ConnectableObservable<RESULT> reply = this.getConnection().receive()
                .first(new Func1<byte[], Boolean>() {
                    @Override
                    public Boolean call(byte[] bytes) {

                        try {

                            JSONObject jo = new JSONObject(new String(bytes));

                            if(jo.has("m"))//a message or something, not what we're looking for
                                return false;

                            // A reply counts only if it has no "m" and its "i" equals the counter.
                            // For id 5, {"i":5} matches, while any message carrying "m" or a
                            // non-JSON payload is skipped.
                            if(jo.has("i") && jo.getInt("i") == mCallId){
                                return true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                })
                .map(new Func1<byte[], RESULT>() {
                    @Override
                    public RESULT call(byte[] bytes) {

                        JSONObject jo = null;
                        try {
                            jo = new JSONObject(new String(bytes));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Moshi moshi = new Moshi.Builder()
                                .build();

                        JsonAdapter<RESULT> jsonAdapter = moshi.adapter(getResultType());

                        RESULT result = null;
                        try {
                            // On IOException the result stays null, and that null is emitted.
                            result = jsonAdapter.fromJson(new String(bytes));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return result;
                    }
                }).replay();
        // connect subscribes to the connection now, and replay keeps the matched reply, so a
        // caller subscribing after it arrived still receives it. If receive completes with no
        // match, first signals NoSuchElementException.
        reply.connect();

        // A send failure is only printed and never reaches the returned Observable.
        this.getConnection().send(b.array()).subscribe(new Action1<Void>() {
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
        return reply;
    }
}
