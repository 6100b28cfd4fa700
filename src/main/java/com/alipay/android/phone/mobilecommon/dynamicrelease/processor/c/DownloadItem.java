/*
 * Immutable flattening of one release entry: the constructor copies the biz type's enum name, the
 * release version and each file, diff and network field of the item into final fields, and
 * toString renders them on one line for logs.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.c;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

/**
 * One resource to fetch: the release's biz type and version with the item's file, diff and
 * network fields.
 */
public final class DownloadItem {
    public final String bizType;
    public final String version;
    public final String resId;
    public final String resVersion;
    public final String resStatus;
    public final String fileName;
    public final String fileMD5;
    public final String fileContent;
    public final String fileUrl;
    public final String diffFileName;
    public final String diffMD5;
    public final String diffContent;
    public final String diffUrl;
    /**
     * A primitive long, so a missing size reaches here as whatever the item holds, not as null.
     */
    public final long diffFileSize;
    public final String networkType;

    public DownloadItem(DynamicResourceBizType bizType, String version, DynamicResourceItem item) {
        // name() gives the enum constant's declared name; a null bizType or item throws
        // NullPointerException in this constructor.
        this.bizType = bizType.name();
        this.version = version;
        this.resId = item.resId;
        this.resVersion = item.resVersion;
        this.resStatus = item.resStatus;
        this.fileName = item.fileName;
        this.fileMD5 = item.fileMD5;
        this.fileContent = item.fileContent;
        this.fileUrl = item.fileUrl;
        this.diffFileName = item.diffFileName;
        this.diffMD5 = item.diffMD5;
        this.diffContent = item.diffContent;
        this.diffUrl = item.diffUrl;
        this.diffFileSize = item.diffFileSize;
        this.networkType = item.networkType;
    }

    @Override
    public String toString() {
        // resStatus, fileContent and diffContent are not printed; null fields print as the word
        // null through string concatenation.
        return "DownloadItem{" + bizType + "/" + version + ", " + resId + "@" + resVersion
                + ", file=" + fileName + " " + fileMD5 + " " + fileUrl
                + ", diff=" + diffFileName + " " + diffMD5 + " " + diffUrl + " " + diffFileSize
                + ", network=" + networkType + "}";
    }
}
