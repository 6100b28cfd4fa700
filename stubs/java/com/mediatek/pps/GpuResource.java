// Stand-in for the MediaTek PPS SDK's GpuResource: a GPU boost request.
package com.mediatek.pps;

public final class GpuResource extends PPS.Resource {

    GpuResource(int level, int timeout) {
        super("gpu", level, timeout);
    }

    public static final class GpuResourceBuilder extends PPS.Builder<GpuResourceBuilder> {
        public GpuResourceBuilder setGpuLevel(int level) {
            return level(level);
        }

        public GpuResource create() {
            return new GpuResource(level, timeout);
        }
    }
}
