package com.selvitia.wrapper.acdeviceconnection.request;

public abstract class CalimaRequest<RESULT> extends BaseRequest<RESULT> {

    /**
     * 72 bytes is two 36-character UUID strings; 76 adds the 4-byte format int.
     */
    protected static final int CALIMA_REQUEST_SERVICES_LENGTH = 72; // length of service id + characteristic id
    protected static final int CALIMA_REQUEST_SERVICES_AND_FORMAT_LENGTH = 76; // length of service id + characteristic id + format

    private static final String TAG = "CalimaRequest";

    public CalimaRequest(final Class<RESULT> resultType) {
        super(resultType);
    }
}
