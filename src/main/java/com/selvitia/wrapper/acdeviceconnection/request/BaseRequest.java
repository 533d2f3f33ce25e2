/*
 * Holds the state every request shares: the result class, the connection that subclasses' execute
 * methods talk to, the raw command bytes and an optional list of body fragments. Subclasses fill
 * the data in their constructors, and a caller must attach a connection before calling execute.
 */
package com.selvitia.wrapper.acdeviceconnection.request;

import com.selvitia.wrapper.acdeviceconnection.connection.BaseConnection;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public abstract class BaseRequest<RESULT> {
    private final Class<RESULT> mResultType;
    private BaseConnection mConnection;

    private byte[] mData; // body of commands

    private List<byte[]> mListData;

    public BaseRequest(final Class<RESULT> resultType) {
        mResultType = resultType;
    }

    public Class<RESULT> getResultType() {
        return mResultType;
    }

    public BaseConnection getConnection() {
        return mConnection;
    }

    public void setConnection(final BaseConnection mConnection) {
        this.mConnection = mConnection;
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Copies fragment number index of fixed size fragmentLength, starting at index *
     * fragmentLength. For example, index 2 with length 20 copies bytes 40 to 59. A fragment that
     * runs past the end of mData throws an index exception.
     */
    public byte[] getData(final int index, final int fragmentLength) {
        byte[] fragment = new byte[fragmentLength];
        System.arraycopy(mData, index * fragmentLength, fragment, 0, fragmentLength);

        return fragment;
    }


    public void setData(final byte[] data) {
        mData = data;
    }

    public abstract Observable<RESULT> execute();

    /**
     * Stores a new list, so later changes to the caller's list do not reach this request; the byte
     * arrays inside are still shared.
     */
    public void setBodyFragmentData(final List<byte[]> listData) {
        mListData = new ArrayList<>();
        mListData.addAll(listData);
    }

    public List<byte[]> getBodyFragmentData() {
        return mListData;
    }
}
