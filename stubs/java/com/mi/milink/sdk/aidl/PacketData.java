/* Stand-in for the MiLink SDK's packet (Xiaomi's long-connection library, served by no registry):
 * a command and its bytes, framed on the channel as command (UTF), length, bytes. */
package com.mi.milink.sdk.aidl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketData {
    private String command = "";
    private byte[] data = new byte[0];
    private boolean needCached;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** Kept with the packet; the stand-in channel caches nothing. */
    public void setNeedCached(boolean needCached) {
        this.needCached = needCached;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(command);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    public static PacketData readFrom(DataInputStream in) throws IOException {
        PacketData packet = new PacketData();
        packet.command = in.readUTF();
        packet.data = new byte[in.readInt()];
        in.readFully(packet.data);
        return packet;
    }

    @Override
    public String toString() {
        return "PacketData{command=" + command + ", " + data.length + " bytes, needCached=" + needCached + "}";
    }
}
