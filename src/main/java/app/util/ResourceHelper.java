/*
 * Resolves resources by name and type at run time through getIdentifier in the context's own
 * package, then reads a string or inflates a layout with the id found.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks the payment plugin's resources up by name in the host application's package.
 */
public class ResourceHelper
{
    public static int getViewId(Context context, String name)
    {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name)
    {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name)
    {
        return getId(context, name, "style");
    }

    public static String getString(Context context, String name)
    {
        return context.getString(getId(context, name, "string"));
    }

    public static View inflateLayout(Context context, String name)
    {
        // With a null parent the layout root's layout parameters are not applied until the caller
        // attaches the view.
        return LayoutInflater.from(context).inflate(getId(context, name, "layout"), null);
    }

    private static int getId(Context context, String name, String type)
    {
        // getIdentifier gives 0 when no resource has that name and type; getString and inflate
        // then throw Resources.NotFoundException for that id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
