// Stand-in for the MediaTek PPS SDK's CpuResource: a CPU boost request.
package com.mediatek.pps;

public final class CpuResource extends PPS.Resource {

    CpuResource(int level, int timeout) {
        super("cpu", level, timeout);
    }

    public static final class CpuResourceBuilder extends PPS.Builder<CpuResourceBuilder> {
        public CpuResourceBuilder setCpuLevel(int level) {
            return level(level);
        }

        public CpuResource create() {
            return new CpuResource(level, timeout);
        }
    }
}
