package com.selvitia.wrapper.acdeviceconnection.connection;

import android.content.Context;

import rx.Observable;

/**
 * #AndroidCommons : {@link BaseConnection} base class with
 * a set of public methods for establish and manage connection
 * between two devices.
 * <p>
 * Subscribes to {@link Observable} events emitted when
 * specific methods are called successfully.
 * Methods returning Observable&lt;Void&gt; will trigger error,
 * if it has any or emit <b>"null"</b>.
 * Methods returning Observable&lt;byte[]&gt; will emit the byte array received.
 * <p>
 *
 */
public abstract class BaseConnection {

    // Connection state
    protected ConnectionState mConnectionState = ConnectionState.DISCONNECTED;

    /**
     * Must be called before the other methods. BleConnection creates its GATT receiver here, and
     * connect() uses it.
     */
    abstract public void init(Context context);

    /**
     * #AndroidCommons : Tries to connect with your device.
     *
     * @return Calls onSuccess with {@link Void} when connected.
     */
    abstract public Observable<Void> connect();

    /**
     * Emits null on each connection state change reported by the implementation, without the new
     * state itself.
     */
    abstract public Observable<Void> connectionState();

    /**
     * #AndroidCommons: Disconnects your device.
     *
     * @return Calls onSuccess with {@link Void} when the device is disconnected.
     */
    abstract public Observable<Void> disconnect();

    /**
     * #AndroidCommons: Sends data to your device.
     *
     * @param data (byte array) the data to send.
     *
     * @return Calls onSuccess with {@link Void} when sent.
     */
    abstract public Observable<Void> send(byte[] data);

    /**
     * #AndroidCommons: Receives next data from your device.
     *
     * @return Calls onSucess with next data (byte []) send by your device.
     */
    abstract public Observable<byte[]> receive();

    /**
     * #AndroidCommons: Tries to write data to your device using specific service/characteristic
     * provided in the data (bytes).
     *
     * @param data (byte array). The service and characteristic are inside the byte array starting from position 0.
     *             position     length
     *             0            36: Service uuid (as string)
     *             36           36: Characteristic uuid (as string)
     *             72           4 : int value with the format type (0: raw bytes / others: int format)
     *             76           4 : if format type is not 0, int value to be placed on characteristic
     *             76           n : if format type equals 0, remaining bytes are the value placed on characteristic.
     *
     * @return Calls onSuccess with {@link Void} when written the characteristic.
     */
    abstract public Observable<Void> write(byte[] data);

    /**
     * #AndroidCommons: Writes on the request characteristic (e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1)
     *
     * @param data (byte array). The value to write on the characteristic.
     *
     * @return Calls onSuccess with {@link Void} when written the characteristic.
     */
    abstract public Observable<Void> writeRequest(byte[] data);

    /**
     * #AndroidCommons: Writes a firmware body packet on the request characteristic,
     * waiting for a response or not.
     *
     * @param withResponse whether to wait for a response.
     * @param data (byte array). The value to write on the characteristic.
     *
     * @return Calls onSuccess with {@link Void} when written the characteristic.
     */
    abstract public Observable<Void> writeFWBodyRequest(boolean withResponse, byte[] data);

    /**
     * #AndroidCommons: Reads on the request characteristic (e6ec2fd8-e888-4eb2-9681-e78ed6ea89e1)
     *
     * @return Calls onSuccess with data read (byte []) send by your device.
     */
    abstract public Observable<byte[]> readRequest();

    /**
     * #AndroidCommons: Tries to read data from your device using specific service/characteristic
     * provided in the data (bytes).
     *
     * @param data (byte array). The service and characteristic are inside the byte array starting from position 0.
     *             position     length
     *             0            36: Service uuid (as string)
     *             36           36: Characteristic uuid (as string)
     *
     * @return Calls onSuccess with the value (byte []) read from the characteristic.
     */
    abstract public Observable<byte[]> read(byte[] data);

    /**
     *
     * @return Current state of the connection.
     */
    public ConnectionState getConnectionState(){
        // Returns the last state set by the implementation. It starts as DISCONNECTED.
        return mConnectionState;
    }

    /**
     * Connection states.
     */
    public enum ConnectionState {
        /**
         * In BleConnection, this is set as soon as connect() is called, before subscription.
         */
        CONNECTING,
        /**
         * In BleConnection, this is set only after service discovery succeeds, because
         * characteristic lookups need discovered services.
         */
        CONNECTED,
        /**
         * Set when disconnect() is called, until the receiver reports completion or an error.
         */
        DISCONNECTING,
        /**
         * Initial state. In BleConnection it is also the state after any connect or disconnect
         * error.
         */
        DISCONNECTED
    }
}
