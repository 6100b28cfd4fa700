/* Stand-in for the MiLink SDK's event listener type (Xiaomi's long-connection library, served by
 * no registry): hears the packets the channel could not deliver. */
package com.mi.milink.sdk.client;

import com.mi.milink.sdk.aidl.PacketData;

public interface IEventListener {
    void onEventSendFailed(PacketData packet, String reason);
}
