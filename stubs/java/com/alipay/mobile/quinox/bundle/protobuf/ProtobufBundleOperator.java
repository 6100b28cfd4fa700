// Stand-in for the mPaaS Quinox framework's ProtobufBundleOperator: reads the installed bundles from
// the protobuf cfg file "bundles.pb" in the bundles dir, a repeated field 1 of messages with
// name (1) and location (2).
package com.alipay.mobile.quinox.bundle.protobuf;

import com.alipay.mobile.quinox.bundle.IBundle;
import com.alipay.mobile.quinox.bundle.bytedata.ByteDataBundleOperator;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.google.protobuf.CodedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class ProtobufBundleOperator extends ByteDataBundleOperator {

    public ProtobufBundleOperator(File bundlesDir, String productVersion) {
        super(bundlesDir, productVersion);
    }

    @Override
    public void readBundlesFromCfg(List<IBundle> bundles, Map<String, IBundle> byName) throws IOException {
        InputStream file = new FileInputStream(new File(bundlesDir, "bundles.pb"));
        try {
            CodedInputStream in = CodedInputStream.newInstance(file);
            for (int tag; (tag = in.readTag()) != 0; ) {
                if (tag >>> 3 != 1) {
                    in.skipField(tag);
                    continue;
                }
                CodedInputStream bundle = in.readBytes().newCodedInput();
                String name = null;
                String location = null;
                for (int field; (field = bundle.readTag()) != 0; ) {
                    if (field >>> 3 == 1) name = bundle.readString();
                    else if (field >>> 3 == 2) location = bundle.readString();
                    else bundle.skipField(field);
                }
                add(bundles, byName, name, location);
            }
        } finally {
            StreamUtil.closeSafely(file);
        }
    }
}
