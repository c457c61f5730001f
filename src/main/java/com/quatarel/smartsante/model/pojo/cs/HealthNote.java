package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;

/**
 * A free note of the health book, filed under a theme. Saved by HealthItemFactory in notes.raw;
 * profiles hold it by id.
 */
public class HealthNote extends HealthItem
{
    String theme = "";
    String title = "";
    String detail = "";

    public HealthNote(Context context)
    {
        super(context);
    }

    public String getTheme()
    {
        return theme;
    }

    public void setTheme(String theme)
    {
        this.theme = theme;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    /**
     * Génère le texte du mail
     */
    public String toMail(String profiles)
    {
        return "Thème : " + theme + "\n\nTitre : " + title + "\n\nNote : " + detail + "\n\nProfils : " + profiles;
    }
}
