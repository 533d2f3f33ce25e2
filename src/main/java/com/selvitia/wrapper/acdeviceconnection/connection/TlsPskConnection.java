/*
 * Connects to a network unit over TCP secured with TLS-PSK and exchanges raw bytes, using Rx
 * observables. connect opens the socket, runs the blocking Bouncy Castle handshake with the PSK
 * identity, then starts a daemon reader thread. The reader splits the decrypted input on NUL bytes
 * into a PublishSubject that receive hands out. mConnectionState decides how that stream ends.
 * disconnect sets it to DISCONNECTED before closing, so the reader completes the stream. If the
 * unit closes first, the reader sees CONNECTED and ends the stream with an error. Only send and
 * receive are supported.
 */
package com.selvitia.wrapper.acdeviceconnection.connection;

import android.content.Context;
import android.util.Log;

import org.bouncycastle.tls.BasicTlsPSKIdentity;
import org.bouncycastle.tls.PSKTlsClient;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * TCP connection to a network unit secured with TLS-PSK (Bouncy Castle's TLS): the identity and
 * the key (its UTF-8 bytes) are the ones MagnaService passes. send writes raw bytes; receive is
 * one shared stream with one message per NUL-terminated chunk the unit sends, without the NUL.
 */
public class TlsPskConnection extends BaseConnection {
    private static final String TAG = "TlsPskConnection";

    private final String mHost;
    private final int mPort;
    private final String mIdentity;
    private final String mKey;
    private volatile PublishSubject<byte[]> mReceived = PublishSubject.create();
    private Socket mSocket;
    private TlsClientProtocol mProtocol;

    public TlsPskConnection(String host, int port, String identity, String key) {
        mHost = host;
        mPort = port;
        mIdentity = identity;
        mKey = key;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Observable<Void> connect() {
        return Observable.fromCallable(() -> {
            mConnectionState = ConnectionState.CONNECTING;
            // Created unconnected so the catch can close it whichever step fails, the TCP connect
            // or the handshake.
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(mHost, mPort));
                TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream());
                // In this blocking mode, protocol.connect performs the whole handshake before
                // returning. The PSK is the key string's UTF-8 bytes.
                protocol.connect(new PSKTlsClient(new BcTlsCrypto(new SecureRandom()),
                        new BasicTlsPSKIdentity(mIdentity, mKey.getBytes(StandardCharsets.UTF_8))));
                // The fields are set only after a successful handshake, so send never writes
                // through a half-open protocol.
                mSocket = socket;
                mProtocol = protocol;
            } catch (IOException e) {
                socket.close();
                mConnectionState = ConnectionState.DISCONNECTED;
                throw e;
            }
            // A new subject each connect, because the previous one has already completed or
            // errored. Earlier subscribers keep the old stream.
            mReceived = PublishSubject.create();
            mConnectionState = ConnectionState.CONNECTED;
            // Reads decrypted application data from the TLS layer, not from the raw socket.
            startReceiving(mProtocol.getInputStream(), mReceived);
            return (Void) null;
        }).subscribeOn(Schedulers.io());
    }

    private void startReceiving(final InputStream in, final PublishSubject<byte[]> received) {
        Thread reader = new Thread(() -> {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            try {
                int b;
                // Reads byte by byte and frames on NUL. For input 'a','b',0,'c',0 it emits "ab"
                // then "c". Bytes after the last NUL are not emitted when the stream ends.
                while ((b = in.read()) >= 0) {
                    // Two NULs in a row emit an empty array.
                    if (b == 0) {
                        received.onNext(message.toByteArray());
                        message.reset();
                    } else {
                        message.write(b);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "receive ended", e);
            }
            // A closed stream ends the messages; while connected that is an error for the waiting
            // requests.
            if (mConnectionState == ConnectionState.CONNECTED) {
                mConnectionState = ConnectionState.DISCONNECTED;
                received.onError(new IOException("Connection closed by the unit."));
            } else {
                received.onCompleted();
            }
        }, TAG);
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
            // Must come before the closes, so the reader sees DISCONNECTED and completes the
            // stream instead of raising an error.
            mConnectionState = ConnectionState.DISCONNECTED;
            if (mProtocol != null) {
                // The TLS layer is closed first, then the underlying socket.
                mProtocol.close();
                mSocket.close();
                mProtocol = null;
            }
            return (Void) null;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Void> send(final byte[] data) {
        return Observable.fromCallable(() -> {
            // Serialises concurrent sends so each payload's write and flush reach the TLS stream
            // without bytes from another send in between.
            synchronized (this) {
                TlsClientProtocol protocol = mProtocol;
                if (protocol == null) {
                    throw new IOException("Not connected.");
                }
                protocol.getOutputStream().write(data);
                protocol.getOutputStream().flush();
            }
            return (Void) null;
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<byte[]> receive() {
        // Returns the subject of the latest connect; subscribe after connect completes.
        return mReceived;
    }

    @Override
    public Observable<Void> write(byte[] data) {
        // TLS-PSK carries only send and receive, so this and the remaining write/read operations
        // always fail.
        return Observable.error(new Exception("Not supported by TLS-PSK."));
    }

    @Override
    public Observable<Void> writeRequest(byte[] data) {
        return Observable.error(new Exception("Not supported by TLS-PSK."));
    }

    @Override
    public Observable<Void> writeFWBodyRequest(boolean withResponse, byte[] data) {
        return Observable.error(new Exception("Not supported by TLS-PSK."));
    }

    @Override
    public Observable<byte[]> readRequest() {
        return Observable.error(new Exception("Not supported by TLS-PSK."));
    }

    @Override
    public Observable<byte[]> read(byte[] data) {
        return Observable.error(new Exception("Not supported by TLS-PSK."));
    }
}
