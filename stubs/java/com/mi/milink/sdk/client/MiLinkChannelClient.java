/* Stand-in for the MiLink SDK's channel client (Xiaomi's long-connection library, served by no
 * registry). The channel is one TCP connection to the MiLink server at serverAddress, a setting
 * that a run points at the server stand-in; with none set the channel never becomes ready. Each
 * packet is sent and its answer read back in turn. */
package com.mi.milink.sdk.client;

import com.mi.milink.sdk.aidl.PacketData;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MiLinkChannelClient {
    /** "host:port" of the MiLink server, or null for none. */
    public static volatile String serverAddress;
    public static final int CONNECT_TIMEOUT_MS = 5000;

    private MiLinkObserver observer;
    private IEventListener eventListener;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public void setMilinkStateObserver(MiLinkObserver observer) {
        this.observer = observer;
    }

    public void setEventListener(IEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Connects to serverAddress; the observer hears when the channel is up. */
    public synchronized void initUseChannelMode() {
        String address = serverAddress;
        if (address == null) {
            return;
        }
        int colon = address.lastIndexOf(':');
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    CONNECT_TIMEOUT_MS);
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            socket = s;
            observer.onServerStateUpdate(MiLinkObserver.STATE_NOT_CONNECTED, MiLinkObserver.STATE_CONNECTED);
        } catch (IOException e) {
            close(s);
        }
    }

    /** The server's answer, or null when the channel is down or no answer came in time. */
    public synchronized PacketData sendDataBySimpleChannel(PacketData packet, int timeoutMs) {
        if (socket == null) {
            eventListener.onEventSendFailed(packet, "not connected");
            return null;
        }
        try {
            socket.setSoTimeout(timeoutMs);
            packet.writeTo(out);
            return PacketData.readFrom(in);
        } catch (IOException e) {
            // A late answer would be read as the next one's: the channel is closed.
            close(socket);
            socket = null;
            observer.onServerStateUpdate(MiLinkObserver.STATE_CONNECTED, MiLinkObserver.STATE_NOT_CONNECTED);
            eventListener.onEventSendFailed(packet, String.valueOf(e));
            return null;
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
