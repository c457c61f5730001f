/*
 * Gives each health item an app-wide numeric id taken from a counter in private SharedPreferences.
 * Every construction increments and saves the counter, so ids start at 1 and keep growing across
 * app restarts.
 */
package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;
import android.content.SharedPreferences;

public class HealthItem
{
    private static final String PREF_NAME = "HEALTH_ITEM_ID";

    private long id;

    public HealthItem(Context context)
    {
        id = getMaxId(context);
    }

    /**
     * Items are equal when their ids match. The parameter type is HealthItem, so this is an
     * overload and equals(Object) keeps its default behaviour.
     */
    public boolean equals(HealthItem item)
    {
        return id == item.id;
    }

    public long getId()
    {
        return id;
    }

    private static long getMaxId(Context context)
    {
        // Reads the last issued id and reserves the next one; if the write fails, the item gets id
        // 0, a value the counter does not hand out.
        long id = loadId(context) + 1;

        if (!saveId(context, id))
        {
            id = 0;
        }

        return id;
    }

    private static boolean saveId(Context context, long id)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.edit().putLong("max_health_id", id).commit();
    }

    private static long loadId(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getLong("max_health_id", 0);
    }
}
