// Stand-in for the mPaaS dynamic-release RPC model: one resource of a release, with its full file
// (inline base64 content or URL), an optional diff against the installed bundle, and its network type.
package com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper;

import java.util.HashMap;
import java.util.Map;

public class DynamicResourceItem {
    public String resId;
    public String resVersion;
    public String resType;
    public String issueDesc;
    public String resStatus;
    public String fileName;
    public String fileMD5;
    public String fileContent;
    public String fileUrl;
    public String diffFileName;
    public String diffMD5;
    public String diffContent;
    public String diffUrl;
    public long diffFileSize;
    public String networkType;

    public Map<String, String> getLogParams() {
        Map<String, String> params = new HashMap<>();
        params.put("resType", resType);
        params.put("fileUrl", fileUrl);
        return params;
    }
}
