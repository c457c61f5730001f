/*
 * Holds one person's health profile: identity fields, height and weight, vaccine and allergy
 * objects, and id lists that link notes, contacts and meetings by their getId values. Each add,
 * and each remove that actually changes a list, stamps the modification date with the current
 * time. Age is worked out from the birth date and drives removePassedVaccines, which keeps only
 * vaccines still needed at that age. addPredefinedVaccines merges a supplied list and skips
 * vaccines already present.
 */
package com.quatarel.smartsante.model.pojo.cs;

import android.content.Context;
import android.text.format.DateFormat;

import com.quatarel.smartsante.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HealthProfil extends HealthItem {
	
	
	
	String mName = "";
	Calendar mDateOfBirth = Calendar.getInstance();
	String mBloodType = "";
	String mSocialSecurityNumber = "";
	int mHeight = 0;
	int mWeight = 0;
	List<Vaccine> vaccines = new ArrayList<Vaccine>();
	List<Allergy> allergies = new ArrayList<Allergy>();
	/**
	 * Notes, contacts and meetings are stored as Long ids, not objects, and the has and remove
	 * methods compare against these ids.
	 */
	List<Long> notes = new ArrayList<Long>();
	List<Long> contacts = new ArrayList<Long>();
	List<Long> meetings = new ArrayList<Long>();

	Calendar mModificationDate = Calendar.getInstance();

	

	
	
	public String toString() {
		// Pipe-separated: for id 7, height 175 and weight 70 this gives 7|<name>|175 cm|70
		// kg|<number>|, with a trailing pipe.
		return getId()+ "|" + mName + "|" + mHeight + " cm|" + mWeight + " kg|" + mSocialSecurityNumber +"|";
	}
	
	public HealthProfil(Context c) {
		super(c);
	}
	
	

	public void addNote(HealthNote note) {
		notes.add(note.getId());
		setModificationDate();
	}
	
	public void addContact(HealthContact contact) {
		contacts.add(contact.getId());
		setModificationDate();
	}
	
	public void addMeeting(HealthMeeting meeting) {
		meetings.add(meeting.getId());
		setModificationDate();
	}
	
	public void addVaccine(Vaccine v) {
		vaccines.add(v);
		setModificationDate();
	}
	
	public void addAllergy(Allergy a) {
		allergies.add(a);
		setModificationDate();
	}
	
	public void removeVaccine(Vaccine v) {
		// List.remove returns true only when an equal element was found, so the date changes only
		// on a real removal.
		if (vaccines.remove(v))
			setModificationDate();
	}

	public void removeAllergy(Allergy a) {
		if (allergies.remove(a))
			setModificationDate();
	}
	
	public void removeNote(Long id) {
		if (notes.remove(id))
			setModificationDate();
	}
	
	public void removeContact(HealthContact contact) {
		// Boxing to Long selects the remove(Object) overload, so the id is matched by value and
		// not used as an index.
		if (contacts.remove(new Long(contact.getId())))
			setModificationDate();
	}
	
	public void removeMeeting(HealthMeeting meeting) {
		if (meetings.remove(new Long(meeting.getId())))
			setModificationDate();
	}
	
	public boolean hasNote(HealthNote note) {
		return notes.contains(new Long(note.getId()));
	}
	
	public boolean hasContact(HealthContact contact) {
		return contacts.contains(new Long(contact.getId()));
	}
	
	public boolean hasMeeting(HealthMeeting meeting) {
		return meetings.contains(new Long(meeting.getId()));
	}
	
	
	public int getMeetingsNumber() {
		return meetings.size();
	}
	
	public int getVaccineNumber() {
		return vaccines.size();
	}
	
	/**
	 * Returns the internal list itself, so edits made through it do not update the modification
	 * date.
	 */
	public List<Vaccine> getVaccines() {
		return vaccines;
	}
	
	public List<Allergy> getAllergies() {
		return allergies;
	}

	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
	
	public void setModificationDate() {
		mModificationDate = Calendar.getInstance();
	}
	
	public String getModificationDate() {
		return DateFormat.format("dd MMMM yyyy", mModificationDate).toString();
	}
	
	public Calendar getDateOfBirth() {
		return mDateOfBirth;
	}
	
	
	public String getDateOfBirthStr(Context c) {
		return c.getString(R.string.cs_born) + " " + DateFormat.format("dd MMMM yyyy", mDateOfBirth);
	}
	
	public int getAge() {
		// Reached only after setDateOfBirth(null), because the field otherwise starts at creation
		// time, which gives age 0.
		if (mDateOfBirth == null) {
			return 0;
		} 
		else {
			Calendar now = Calendar.getInstance();
			// The millisecond difference is divided in long arithmetic down to whole days, then
			// divided by 365.25 as a double. For example, 10000 days gives 27.38, which intValue
			// truncates to 27.
			Double ms = (now.getTimeInMillis() - mDateOfBirth.getTimeInMillis()) / 1000 / 60 / 60 / 24 / 365.25;
			return ms.intValue();
		}
	}
	
	public String getAge(Context c)	{
		int age = getAge();
		// Ages 0 and 1 take the singular string, and larger ages take the plural.
		return String.valueOf(age) + " " + c.getString(age <= 1 ? R.string.cs_year : R.string.cs_years);
	}

	public void setDateOfBirth(Calendar dateOfBirth) {
		this.mDateOfBirth = dateOfBirth;
	}

	public String getBloodType() {
		return mBloodType;
	}

	public void setBloodType(String bloodType) {
		this.mBloodType = bloodType;
	}

	public String getSocialSecurityNumber() {
		return mSocialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this.mSocialSecurityNumber = socialSecurityNumber;
	}

	public int getHeight() {
		return mHeight;
	}

	/**
	 * Whole metres by integer division: 175 cm gives 1, and getHeightCentimeters then gives 75.
	 */
	public int getHeightMeters() {
		return mHeight / 100;
	}
	
	public int getHeightCentimeters() {
		return mHeight - (getHeightMeters() * 100);
	}
	
	public void setHeight(int height) {
		this.mHeight = height;
	}

	public int getWeight() {
		return mWeight;
	}

	public void setWeight(int weight) {
		this.mWeight = weight;
	}
	
	public void addPredefinedVaccines(List<Vaccine> predefinedVaccines) {
		for (Vaccine v : predefinedVaccines) {
			if (!isVaccinePresent(v))
				vaccines.add(0, v);
		}
	}
	
	public void removePassedVaccines() {
		// Removals are collected first and applied after the loop, because removing from the list
		// during the for-each would throw ConcurrentModificationException.
		List<Vaccine> toRemove = new ArrayList<Vaccine>();
		for (Vaccine v : vaccines) {
			// A vaccine stays only while isNecessary reports true for the current age.
			if (!v.isNecessary(getAge()))
				toRemove.add(v);
		}
		
		for (Vaccine v : toRemove)
			vaccines.remove(v);
	}
	
	private boolean isVaccinePresent(Vaccine v) {
		for (Vaccine vac : vaccines) {
			if (vac.equals(v))
				return true;
		}
		return false;
	}

}
