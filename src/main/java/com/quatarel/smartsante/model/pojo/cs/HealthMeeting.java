/*
 * Models an appointment with a start time, a length in minutes and an optional link to a
 * HealthContact by its HealthItem id, and formats it for lists, calendar export and email. The
 * date getters return empty text when no start is set, while export reads start directly and so
 * needs it set first.
 */
package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.quatarel.smartsante.R;

import java.util.Calendar;

public class HealthMeeting extends HealthItem
{
    Calendar start;
    long length;
    long healthContactId;
    String contactName;
    String note;

    public HealthMeeting(Context context)
    {
        super(context);
    }

    public Calendar getStart()
    {
        return start;
    }

    public String getStartDate()
    {
        // kk is the hour of day from 1 to 24, so a start at 14:05 ends with 'à 14:05'; the month
        // name follows the device locale.
        return start != null ? DateFormat.format("d MMMM yyyy à kk:mm", start).toString() : "";
    }

    public String getStartDate2()
    {
        return start != null ? DateFormat.format("'Le' d MMMM yyyy à kk:mm", start).toString() : "";
    }

    public void setStart(Calendar start)
    {
        this.start = start;
    }

    public long getLength()
    {
        return length;
    }
    
    /**
     * Splits the minutes into zero-padded hours and minutes: 95 gives 01h35 and 600 gives 10h00.
     * Hours of 100 or more are printed in full.
     */
    public String getLengthStr()
	{
		int h = (int) length / 60;
		String hstr;
		if (h < 10)
		{
			hstr = "0" + String.valueOf(h);
		}
		else
		{
			hstr = String.valueOf(h);
		}

		int m = (int) (length - (h * 60));
		String mstr;
		if (m < 10)
		{
			mstr = "0" + String.valueOf(m);
		}
		else
		{
			mstr = String.valueOf(m);
		}

		return hstr + "h" + mstr;
	}

    public void setLength(long length)
    {
        this.length = length;
    }

    public String getContactName()
    {
        return contactName == null ? "" : contactName;
    }

    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }

	public void removeContact(HealthContact contact)
	{
		// Clears the link with -1 only when this meeting points at the removed contact.
		if (healthContactId == contact.getId())
		{
			healthContactId = -1;
		}
	}

    public long getHealthContactId()
    {
        return healthContactId;
    }

    public void setHealthContactId(long healthContactId)
    {
        this.healthContactId = healthContactId;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public int getMonth()
    {
        // Calendar.MONTH is zero-based, with January as 0; -1 means no start is set.
        return start != null ? start.get(Calendar.MONTH) : -1;
    }

	public String getMonthStr()
	{
		return start != null ? DateFormat.format("MMMM yyyy", start).toString() : "";
	}

	/**
	 * Opens the system calendar editor with the meeting filled in, through an ACTION_EDIT intent
	 * with the event item type. The end time is start plus length in minutes converted to
	 * milliseconds, so 90 minutes adds 5,400,000 ms. start must be non-null.
	 */
	public void export(Context c)
	{

		Intent event = new Intent(Intent.ACTION_EDIT);

		String eventName = c.getString(R.string.cs_meeting) + " " + (contactName != null ? contactName : "");

		event.setType("vnd.android.cursor.item/event");
		event.putExtra("title", eventName);
		event.putExtra("description", getNote());
		event.putExtra("beginTime", start.getTimeInMillis());
		event.putExtra("endTime", start.getTimeInMillis() + length * 60 * 1000);

		c.startActivity(event);
	}

	public String toMail(String profiles)
	{
		return "Début : " + getStartDate() + "\n\nDurée : " + getLengthStr() + "\n\nContact : " + getContactName() + "\n\nNotes : " + (note != null ? note : "") + "\n\nProfils : " + profiles;
	}
}
