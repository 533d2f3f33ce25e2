package com.selvitia.wrapper.acdeviceconnection.sim;

import org.bouncycastle.tls.PSKTlsServer;
import org.bouncycastle.tls.TlsPSKIdentityManager;
import org.bouncycastle.tls.TlsServerProtocol;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for a network unit (the family the app reaches over the local network) on this
 * machine's loopback. It answers MDSDP search requests on a UDP port with an ANNOUNCE_V4 that
 * names its TLS port, and serves the TLS-PSK session: NUL-terminated JSON requests ("get", "sub",
 * "unsub", "pub", "cfg") answered by call id, with a publish on a subscribed topic sent back as a
 * broadcast, stamped in fractional seconds as the class doc of MagnaBroadcastPub shows. It keeps
 * the parameter and configuration values written to it.
 */
public class NetworkUnit implements Closeable {
    private final String mName;
    private final String mDisplayName;
    private final String mIdentity;
    private final String mKey;
    private final byte[] mUuid = new byte[16];
    private final DatagramSocket mMdsdpSocket;
    private final ServerSocket mTlsSocket;
    private final Map<String, Object> mParams = new ConcurrentHashMap<>();
    private final Map<String, String> mConfig = new ConcurrentHashMap<>();
    private final Set<String> mSubscribed = ConcurrentHashMap.newKeySet();
    private int mBroadcastId = 100;

    /**
     * @param mdsdpPort UDP port for the search requests, 0 for a free one
     * @param name      the device name the unit announces (the app matches it against a serial)
     * @param identity  the PSK identity it accepts, key the PSK (UTF-8 bytes)
     */
    public NetworkUnit(int mdsdpPort, String name, String displayName, String identity, String key) throws IOException {
        mName = name;
        mDisplayName = displayName;
        mIdentity = identity;
        mKey = key;
        new SecureRandom().nextBytes(mUuid);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mMdsdpSocket = new DatagramSocket(new InetSocketAddress(loopback, mdsdpPort));
        mTlsSocket = new ServerSocket(0, 5, loopback);
        start(this::answerSearches);
        start(this::acceptSessions);
    }

    public int getMdsdpPort() {
        return mMdsdpSocket.getLocalPort();
    }

    public int getTlsPort() {
        return mTlsSocket.getLocalPort();
    }

    public byte[] getUuid() {
        return mUuid.clone();
    }

    /** The unit's parameters, served for every "…/ee" topic; tests may set starting values. */
    public Map<String, Object> getParams() {
        return mParams;
    }

    /** The unit's configuration values, read with "p?" and written with "p:v". */
    public Map<String, String> getConfig() {
        return mConfig;
    }

    @Override
    public void close() throws IOException {
        mMdsdpSocket.close();
        mTlsSocket.close();
    }

    private static void start(Runnable loop) {
        Thread thread = new Thread(loop, "NetworkUnit");
        thread.setDaemon(true);
        thread.start();
    }

    private void answerSearches() {
        byte[] buffer = new byte[1500];
        while (!mMdsdpSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mMdsdpSocket.receive(packet);
                if (packet.getLength() < 8) {
                    continue;
                }
                ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                byte[] protoId = new byte[5];
                in.get(protoId);
                if (!Arrays.equals(protoId, "MDSDP".getBytes(StandardCharsets.US_ASCII)) || (in.get() & 0x3f) != 3) {
                    continue; // only a search request is answered
                }
                byte[] announce = announce(in.getShort());
                mMdsdpSocket.send(new DatagramPacket(announce, announce.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** MDSDP header (type 0 = ANNOUNCE_V4), ip, port, expire, uuid, st_uuid, then st, dn, ddn, loc. */
    private byte[] announce(short sequence) {
        ByteBuffer out = ByteBuffer.allocate(300);
        out.put("MDSDP".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).putShort(sequence);
        out.put(mTlsSocket.getInetAddress().getAddress()).putShort((short) getTlsPort()).putShort((short) 60);
        out.put(mUuid).put(new byte[16]);
        for (String s : new String[]{"", mName, mDisplayName, ""}) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            out.put((byte) bytes.length).put(bytes);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    private void acceptSessions() {
        while (!mTlsSocket.isClosed()) {
            try {
                Socket socket = mTlsSocket.accept();
                if (mTlsSocket.isClosed()) {
                    socket.close(); // came in while the unit was closing: no answer
                    return;
                }
                start(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            TlsServerProtocol protocol = new TlsServerProtocol(s.getInputStream(), s.getOutputStream());
            protocol.accept(new PSKTlsServer(new BcTlsCrypto(new SecureRandom()), new TlsPSKIdentityManager() {
                @Override
                public byte[] getHint() {
                    return null;
                }

                @Override
                public byte[] getPSK(byte[] identity) {
                    return mIdentity.equals(new String(identity, StandardCharsets.UTF_8))
                            ? mKey.getBytes(StandardCharsets.UTF_8) : null;
                }
            }));
            InputStream in = protocol.getInputStream();
            OutputStream out = protocol.getOutputStream();
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0) {
                    chunk.write(b);
                    continue;
                }
                // An acknowledgement may come without its NUL, in front of the next message.
                JSONTokener tokener = new JSONTokener(chunk.toString(StandardCharsets.UTF_8.name()));
                chunk.reset();
                while (tokener.more()) {
                    handle((JSONObject) tokener.nextValue(), out);
                }
            }
        } catch (IOException | JSONException e) {
            // the session ends: handshake refused, closed by the app, or a message it can't read
        }
    }

    private void handle(JSONObject request, OutputStream out) throws JSONException, IOException {
        if (!request.has("m")) {
            return; // the app's acknowledgement of a broadcast
        }
        String topic = request.optString("t");
        JSONObject reply = new JSONObject().put("i", request.getInt("i"));
        switch (request.getString("m")) {
            case "get":
                reply.put("r", new JSONObject(topic.endsWith("/ee") ? mParams : Map.of()));
                break;
            case "sub":
                mSubscribed.add(topic);
                break;
            case "unsub":
                mSubscribed.remove(topic);
                break;
            case "pub":
                JSONObject d = request.getJSONObject("d");
                for (Iterator<String> keys = d.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    mParams.put(key, d.get(key));
                }
                write(out, reply);
                if (mSubscribed.contains(topic)) {
                    write(out, new JSONObject().put("i", mBroadcastId++).put("st", System.currentTimeMillis() / 1000.0)
                            .put("t", topic).put("m", "pub").put("d", d));
                }
                return;
            case "cfg":
                String command = request.getString("cfgcmd");
                if (command.endsWith("?")) {
                    reply.put("r", mConfig.get(command.substring(0, command.length() - 1)));
                } else {
                    int colon = command.indexOf(':');
                    mConfig.put(command.substring(0, colon), command.substring(colon + 1));
                }
                break;
            default:
                return;
        }
        write(out, reply);
    }

    private static synchronized void write(OutputStream out, JSONObject message) throws IOException {
        out.write((message + "\0").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
