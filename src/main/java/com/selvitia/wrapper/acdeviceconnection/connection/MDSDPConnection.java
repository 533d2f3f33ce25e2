/*
 * Connects, sends and receives MDSDP discovery datagrams over one UDP MulticastSocket, with Rx
 * observables wrapping each step. connect resolves the target, binds and joins the group, then
 * starts a daemon reader thread. The reader pushes each datagram into a PublishSubject that
 * receive hands out. disconnect closes the socket, which makes the reader fall out of its loop and
 * complete that subject. The next connect creates a fresh subject, so callers must call receive
 * again after each connect. The write/read operations of the base connection all return an error
 * observable.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * UDP connection for the MDSDP discovery protocol: joins the multicast group, sends datagrams to
 * it and emits every datagram received on one shared stream, which ends on disconnect.
 * <p>
 * The system properties "mdsdp.host" and "mdsdp.port", when set at connect, replace the group
 * address and port; a unicast host (such as this machine's loopback) is sent to from a free local
 * port and answers to that port.
 */
public class MDSDPConnection extends BaseConnection {
    private static final String TAG = "MDSDPConnection";
    /**
     * DatagramSocket.receive cuts a longer datagram to the buffer length, so at most 1500 bytes of
     * each datagram reach subscribers.
     */
    private static final int MAX_DATAGRAM_SIZE = 1500;

    private final String mHost;
    private final int mPort;
    private int mTargetPort;
    /**
     * volatile because connect replaces the subject on an io thread while receive may read it from
     * any thread.
     */
    private volatile PublishSubject<byte[]> mReceived = PublishSubject.create();
    private MulticastSocket mSocket;
    private InetAddress mGroup;

    public MDSDPConnection(String host, int port) {
        mHost = host;
        mPort = port;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Observable<Void> connect() {
        return Observable.fromCallable(() -> {
            mConnectionState = ConnectionState.CONNECTING;
            MulticastSocket socket = null;
            try {
                // The settings are read on each connect, so they apply to scanners made earlier.
                mGroup = InetAddress.getByName(System.getProperty("mdsdp.host", mHost));
                mTargetPort = Integer.getInteger("mdsdp.port", mPort);
                // Created unbound so that setReuseAddress takes effect, which it only does before
                // bind.
                socket = new MulticastSocket(null);
                socket.setReuseAddress(true);
                // A multicast group needs the group's port bound for group traffic to arrive. A
                // unicast host gets port 0, so the OS picks a free local port, and replies come
                // back to that port.
                socket.bind(new InetSocketAddress(mGroup.isMulticastAddress() ? mTargetPort : 0));
                if (mGroup.isMulticastAddress()) {
                    socket.joinGroup(mGroup);
                }
                mSocket = socket;
            } catch (IOException e) {
                // Closes the half-built socket so a failed connect leaves no port bound.
                if (socket != null) {
                    socket.close();
                }
                mConnectionState = ConnectionState.DISCONNECTED;
                throw e;
            }
            // A new subject each connect, because the previous one was completed when its socket
            // closed. Subscriptions taken before this point stay on the old stream.
            mReceived = PublishSubject.create();
            mConnectionState = ConnectionState.CONNECTED;
            // Started only after the state is CONNECTED and mSocket is set, so send works as soon
            // as datagrams start arriving.
            startReceiving(mSocket, mReceived);
            return (Void) null;
        }).subscribeOn(Schedulers.io());
    }

    private void startReceiving(final MulticastSocket socket, final PublishSubject<byte[]> received) {
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[MAX_DATAGRAM_SIZE];
            // close() from disconnect makes receive throw, and this check tells that deliberate
            // close from a real failure, which alone is logged.
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    if (!socket.isClosed()) {
                        Log.d(TAG, "receive failed", e);
                    }
                    break;
                }
                // The buffer is reused for the next packet, so each emission is its own copy
                // trimmed to the datagram; a 60-byte datagram yields a 60-byte array.
                received.onNext(Arrays.copyOf(packet.getData(), packet.getLength()));
            }
            // The stream of this connection ends with its socket.
            received.onCompleted();
        }, TAG);
        // A daemon thread does not keep the JVM alive if the socket is never closed.
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public Observable<Void> connectionState() {
        return Observable.error(new Exception("Not implemented."));
    }

    @Override
    public Observable<Void> disconnect() {
        return Observable.fromCallable(() -> {
            mConnectionState = ConnectionState.DISCONNECTED;
            if (mSocket != null) {
                // Closing unblocks the reader's receive call, which ends that connection's stream
                // with onCompleted.
                mSocket.close();
                mSocket = null;
            }
            return (Void) null;
        });
    }

    @Override
    public Observable<Void> send(final byte[] data) {
        return Observable.fromCallable(() -> {
            // A local copy, so a disconnect nulling mSocket between the check and the send cannot
            // cause a NullPointerException.
            MulticastSocket socket = mSocket;
            if (socket == null) {
                throw new IOException("Not connected.");
            }
            // Goes to the group or host and port resolved by the last connect.
            socket.send(new DatagramPacket(data, data.length, mGroup, mTargetPort));
            return (Void) null;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<byte[]> receive() {
        // Returns the subject of the latest connect, so subscribe after connect completes to get
        // this connection's datagrams.
        return mReceived;
    }

    @Override
    public Observable<Void> write(byte[] data) {
        // MDSDP only sends and receives datagrams, so this and the remaining write/read operations
        // always fail.
        return Observable.error(new Exception("Not supported by MDSDP."));
    }

    @Override
    public Observable<Void> writeRequest(byte[] data) {
        return Observable.error(new Exception("Not supported by MDSDP."));
    }

    @Override
    public Observable<Void> writeFWBodyRequest(boolean withResponse, byte[] data) {
        return Observable.error(new Exception("Not supported by MDSDP."));
    }

    @Override
    public Observable<byte[]> readRequest() {
        return Observable.error(new Exception("Not supported by MDSDP."));
    }

    @Override
    public Observable<byte[]> read(byte[] data) {
        return Observable.error(new Exception("Not supported by MDSDP."));
    }
}
