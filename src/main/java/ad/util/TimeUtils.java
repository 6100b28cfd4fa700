/*
 * Time constants in milliseconds and an age check on timestamps.
 */
package ad.util;

public final class TimeUtils {

    public static int millisPerSecond = 1000;
    public static int millisPerMinute = millisPerSecond * 60;
    public static int millisPerHour = millisPerMinute * 60;
    public static int millisPerDay = millisPerHour * 24;

    /**
     * 检测时间戳是否过期
     *
     * @param timestamp 时间戳
     * @param maxAge    过期时间
     * @return 是否过期
     */
    public static boolean isExpired(long timestamp, long maxAge) {
        long now = System.currentTimeMillis();
        // The absolute gap means a timestamp too far ahead of now also counts as expired; with now
        // 10000, timestamp 4000 and maxAge 5000, 6000 > 5000, so it is expired.
        return Math.abs(now - timestamp) > maxAge;
    }
}
