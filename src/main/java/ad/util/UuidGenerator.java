/*
 * Returns a random UUID string after passing it through FileNameUtils.encode.
 */
package ad.util;

import java.util.UUID;

/**
 * uuid生成器
 */
public final class UuidGenerator {

    public static String generate() {
        return FileNameUtils.encode(UUID.randomUUID().toString());
    }
}
