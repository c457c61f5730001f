package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;
import android.text.format.DateFormat;

import com.quatarel.smartsante.R;

import java.util.Calendar;

/**
 * A vaccine of a profile, saved inside its HealthProfil. A recommended vaccine (PredefinedVaccines)
 * carries the period of age, in years [from, to), in which it is due; one added by the user has
 * none.
 */
public class Vaccine
{
    String name = "";
    Calendar date;
    boolean done = false;
    String from;
    String to;

    public Vaccine()
    {
    }

    public Vaccine(String from, String to)
    {
        this.from = from;
        this.to = to;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Calendar getDate()
    {
        return date;
    }

    public void setDate(Calendar date)
    {
        this.date = date;
    }

    /**
     * "" when no date is set.
     */
    public String getDateStr()
    {
        return date != null ? DateFormat.format("dd/MM/yyyy", date).toString() : "";
    }

    public boolean isDone()
    {
        return done;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }

    public boolean hasPeriod()
    {
        return from != null && to != null;
    }

    /**
     * For example "De 11 à 14 ans".
     */
    public String getPeriod(Context c)
    {
        return "De " + from + " à " + to + " " + c.getString(getAge(to) <= 1 ? R.string.cs_year : R.string.cs_years);
    }

    /**
     * A recommended vaccine is no longer necessary once the age reaches the end of its period;
     * one without period always is.
     */
    public boolean isNecessary(int age)
    {
        return !hasPeriod() || age < getAge(to);
    }

    /**
     * Returns -1 for non-numeric text.
     */
    private static int getAge(String val)
    {
        int i = -1;
        try
        {
            i = Integer.parseInt(val);
        }
        catch (Exception e)
        {
        }
        return i;
    }

    /**
     * Recommended vaccines of the same name and period are equal: one read back from the saved
     * profile equals the one built again from the calendar. A vaccine the user added (no period)
     * equals only itself.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Vaccine))
        {
            return false;
        }
        Vaccine v = (Vaccine) o;
        return hasPeriod() && same(name, v.name) && same(from, v.from) && same(to, v.to);
    }

    @Override
    public int hashCode()
    {
        int h = name != null ? name.hashCode() : 0;
        h = 31 * h + (from != null ? from.hashCode() : 0);
        return 31 * h + (to != null ? to.hashCode() : 0);
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
