// Stand-in for the MediaTek PPS SDK's IoResource: an I/O boost request.
package com.mediatek.pps;

public final class IoResource extends PPS.Resource {

    IoResource(int level, int timeout) {
        super("io", level, timeout);
    }

    public static final class IoResourceBuilder extends PPS.Builder<IoResourceBuilder> {
        public IoResourceBuilder setIoLevel(int level) {
            return level(level);
        }

        public IoResource create() {
            return new IoResource(level, timeout);
        }
    }
}
