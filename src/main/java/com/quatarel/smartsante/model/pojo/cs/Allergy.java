/*
 * Holds an allergy's name and description. Both start as empty strings, not null, and have plain
 * getters and setters.
 */
package com.quatarel.smartsante.model.pojo.cs;

/**
 * An allergy of a profile, saved inside its HealthProfil.
 */
public class Allergy
{
    String name = "";
    String description = "";

    public Allergy()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
