package com.alipay.mobile.quinox.security;

import cn.com.wali.basetool.utils.MD5;

import java.io.File;

/**
 * MD5 of a file's content.
 */
public final class Md5Verifier {

    /**
     * @return the lowercase hex digest, or null if the file cannot be read
     */
    public static String genFileMd5sum(File file) {
        return MD5.getFileMD5(file.getPath());
    }
}
