package app.core;

import android.content.Context;

/**
 * Keeps the application's base context for code that has no context of its own.
 */
public final class ContextHolder
{
    private static Context context;

    public static void init(Context baseContext)
    {
        context = baseContext;
    }
}
