// Stand-in for the mPaaS Quinox framework's ByteDataBundleOperator: reads the installed bundles from
// the cfg file "bundles.cfg" in the bundles dir, written with DataOutputStream as a count followed by
// (name, location) UTF pairs.
package com.alipay.mobile.quinox.bundle.bytedata;

import com.alipay.mobile.quinox.bundle.IBundle;
import com.alipay.mobile.quinox.utils.StreamUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ByteDataBundleOperator {
    protected final File bundlesDir;

    public ByteDataBundleOperator(File bundlesDir, String productVersion) {
        this.bundlesDir = bundlesDir;
    }

    public void readBundlesFromCfg(List<IBundle> bundles, Map<String, IBundle> byName) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(new File(bundlesDir, "bundles.cfg")));
        try {
            for (int count = in.readInt(); count > 0; count--) {
                add(bundles, byName, in.readUTF(), in.readUTF());
            }
        } finally {
            StreamUtil.closeSafely(in);
        }
    }

    protected static void add(List<IBundle> bundles, Map<String, IBundle> byName, String name, final String location) {
        IBundle bundle = new IBundle() {
            @Override
            public String getLocation() {
                return location;
            }
        };
        bundles.add(bundle);
        byName.put(name, bundle);
    }
}
