/*
 * Network kinds with their int codes; NetworkUtils returns value(), not the enum itself.
 */
package ad.util.network;

public enum NetworkType {
    NETWORK_NONE(0), NETWORK_WIFI(1), NETWORK_MOBILE(2), NETWORK_4G(4);

    private final int value;

    NetworkType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
