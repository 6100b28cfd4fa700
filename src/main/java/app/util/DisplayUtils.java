/*
 * Screen size and unit conversion, both read from the context's display metrics; dp and sp go
 * through TypedValue.applyDimension and are rounded to whole pixels.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils
{
    // {width, height} in pixels
    public static int[] getScreenSize(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    public static int dpToPx(Context context, float dp)
    {
        return toPx(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int spToPx(Context context, float sp)
    {
        return toPx(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPx(Context context, int unit, float value)
    {
        // Rounds to the nearest pixel, so 1.5 dp at density 1.0 gives 2 px rather than the
        // truncated 1.
        return Math.round(TypedValue.applyDimension(unit, value,
                context.getResources().getDisplayMetrics()));
    }
}
