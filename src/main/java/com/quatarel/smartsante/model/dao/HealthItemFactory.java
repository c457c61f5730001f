/*
 * Keeps the profiles, notes, contacts and meetings in memory as four lists, each read from its own
 * private JSON cache file through Gson the first time its getter runs and written back whole by
 * save. Loading profiles also merges in predefined vaccines, and loading contacts refreshes each
 * one from the database and saves the result. Profiles hold the links to notes, contacts and
 * meetings, so the name and theme helpers scan the profile list, and delete unlinks an item from
 * the profiles, and from the meetings for a contact, before rewriting the affected files. clear
 * and destroy drop the lists, so the next getter reads the files again.
 */
package com.quatarel.smartsante.model.dao;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthItem;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.model.pojo.cs.PredefinedVaccines;
import com.quatarel.smartsante.model.pojo.cs.Vaccine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class HealthItemFactory {

	/**
	 * Shared instance, created on the first getInstance call and kept for the process.
	 */
	private static HealthItemFactory _instance;

	private static final String PROFIL_CACHE_FILE = "profils.raw";
	private static final String NOTE_CACHE_FILE = "notes.raw";
	private static final String CONTACT_CACHE_FILE = "contacts.raw";
	private static final String MEETING_CACHE_FILE = "meetings.raw";

	/**
	 * A null list means not loaded yet; the matching getter loads it, and clear or destroy set it
	 * back to null.
	 */
	private List<HealthProfil> profils;
	private List<HealthNote> notes;
	private List<HealthContact> contacts;
	private List<HealthMeeting> meetings;

	/**
	 * Private constructor
	 */
	private HealthItemFactory() {
	}

	/**
	 * Singleton
	 *
	 */
	public static HealthItemFactory getInstance() {
		if (HealthItemFactory._instance == null) {
			HealthItemFactory._instance = new HealthItemFactory();
		}
		return HealthItemFactory._instance;
	}

	/**
	 * Load the profils
	 *
	 * @param c
	 * @return
	 */
	public synchronized List<HealthProfil> getProfils(Context c) {
		// The vaccine merge runs only at load time, so a profile added later through addItem does
		// not pass through it until the list is reloaded.
		if (this.profils == null) {
			this.profils = (List<HealthProfil>) this.load(c, ItemType.PROFIL);

			PredefinedVaccines predefinedVaccines = new PredefinedVaccines(c);
			for (HealthProfil p : this.profils) {
				List<Vaccine> vaccines = predefinedVaccines.getVaccines(p);
				// Predefined vaccines are added before removePassedVaccines runs, so the newly
				// added ones go through that removal too.
				p.addPredefinedVaccines(vaccines);
				p.removePassedVaccines();
			}
		}
		return this.profils;
	}

	/**
	 * Returns the names of profiles whose hasNote matches, in profile order, or an empty list when
	 * none do.
	 */
	public List<String> getProfilsList(Context c, HealthNote note) {
		List<String> p = new ArrayList<String>();
		for (HealthProfil profil : this.getProfils(c)) {
			if (profil.hasNote(note))
				p.add(profil.getName());
		}
		return p;
	}

	public List<String> getProfilsList(Context c, HealthContact contact) {
		List<String> p = new ArrayList<String>();
		for (HealthProfil profil : this.getProfils(c)) {
			if (profil.hasContact(contact))
				p.add(profil.getName());
		}
		return p;
	}

	public List<String> getProfilsList(Context c, HealthMeeting meeting) {
		List<String> p = new ArrayList<String>();
		for (HealthProfil profil : this.getProfils(c)) {
			if (profil.hasMeeting(meeting))
				p.add(profil.getName());
		}
		return p;
	}

	public String[] getProfilsList(Context c) {
		// getProfils is called twice, but after the first load both calls return the same cached
		// list, so the array size matches the loop.
		String[] profilList = new String[this.getProfils(c).size()];
		int i = 0;
		for (HealthProfil p : this.getProfils(c)) {
			profilList[i] = p.getName();
			i++;
		}
		return profilList;
	}

	public String getStringProfilsList(Context c, HealthNote note) {
		// The counter i counts matches only, so a comma goes before the second and later names,
		// never first or last: with profiles A, B and C where B and C match, the result is "B,C",
		// and "" when nothing matches.
		String list = "";
		int i = 0;
		for (HealthProfil p : this.getProfils(c)) {
			if (p.hasNote(note)) {
				if (i != 0)
					list += ",";
				list += p.getName();
				i++;
			}
		}
		return list;
	}

	public String getStringProfilsList(Context c, HealthMeeting meeting) {
		String list = "";
		int i = 0;
		for (HealthProfil p : this.getProfils(c)) {
			if (p.hasMeeting(meeting)) {
				if (i != 0)
					list += ",";
				list += p.getName();
				i++;
			}
		}
		return list;
	}

	public String getStringProfilsList(Context c, HealthContact contact) {
		String list = "";
		int i = 0;
		for (HealthProfil p : this.getProfils(c)) {
			if (p.hasContact(contact)) {
				if (i != 0)
					list += ",";
				list += p.getName();
				i++;
			}
		}
		return list;
	}

	/**
	 * Load the notes
	 *
	 * @param c
	 * @return
	 */
	public synchronized List<HealthNote> getNotes(Context c) {
		if (this.notes == null) {
			this.notes = (List<HealthNote>) this.load(c, ItemType.NOTE);
		}
		return this.notes;
	}

	/**
	 * Get all the Notes's theme
	 *
	 * @param profil
	 * @return
	 */
	public List<String> getNotesTheme(Context c, final HealthProfil profil) {
		List<String> themes = new ArrayList<String>();

		// With a null profile the themes of all notes are collected; otherwise only those of notes
		// the profile has. contains drops repeats and keeps first-seen order: themes X, Y, X give
		// [X, Y].
		for (HealthNote note : this.getNotes(c)) {
			if (profil == null && !themes.contains(note.getTheme())) {
				themes.add(note.getTheme());
			} else if (profil != null && profil.hasNote(note) && !themes.contains(note.getTheme())) {
				themes.add(note.getTheme());
			}
		}

		return themes;
	}

	/**
	 * Load the contacts
	 *
	 * @param c
	 * @return
	 */
	public synchronized List<HealthContact> getContacts(Context c) {
		if (this.contacts == null) {
			this.contacts = (List<HealthContact>) this.load(c, ItemType.CONTACT);

			// Each contact is refreshed from the database, then the whole list is written back so
			// the cache file holds the refreshed values.
			for (final HealthContact contact : this.contacts) {
				contact.loadFromDb(c);
			}

			this.save(c, ItemType.CONTACT);
		}
		return this.contacts;
	}

	/**
	 * Get the contact names
	 *
	 * @return
	 */
	public List<String> getContactNames(Context c) {
		List<String> names = new ArrayList<String>();

		for (final HealthContact contact : this.getContacts(c)) {
			names.add(contact.getFullname());
		}
		return names;
	}

	/**
	 * Load the meetings
	 *
	 * @param c
	 * @return
	 */
	public synchronized List<HealthMeeting> getMeetings(Context c) {
		if (this.meetings == null) {
			this.meetings = (List<HealthMeeting>) this.load(c, ItemType.MEETING);
		}
		return this.meetings;
	}

	/**
	 * Months from 11 down to 0, in descending order.
	 */
	public static int[] getMonths() {
		return new int[] { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 };
	}

	public List<Integer> getMeetingsByMonth(final List<HealthMeeting> filteredMeetings) {
		// Returns positions into filteredMeetings grouped by month from 11 down to 0, keeping list
		// order within a month; meetings at months [3, 11, 3] give [1, 0, 2]. A month outside 0 to
		// 11 is left out, and since indexOf uses equals, two equal meetings both report the first
		// one's position.
		List<Integer> ordered = new ArrayList<Integer>();
		int[] months = getMonths();
		// iterate on months
		for (final int month : months) {
			// iterate on meetings
			for (final HealthMeeting meeting : filteredMeetings) {
				// add position
				if (meeting.getMonth() == month)
					ordered.add(filteredMeetings.indexOf(meeting));
			}
		}
		return ordered;
	}

	/**
	 * Clear the loaded data
	 *
	 */
	public void clear() {
		// Only drops the references; the next getter reads the cache file again.
		this.profils = null;
		this.notes = null;
		this.contacts = null;
		this.meetings = null;
	}

	/**
	 * For each Health Section, load the cached data
	 */
	public void init(final Context c) {
		// Loads all four caches off the calling thread, profiles first. A getter called meanwhile
		// waits for the list being loaded, so each list is loaded once.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HealthItemFactory.this.getProfils(c);
				HealthItemFactory.this.getNotes(c);
				HealthItemFactory.this.getContacts(c);
				HealthItemFactory.this.getMeetings(c);
			}
		}).start();
	}

	public void destroy() {
		// Same effect as clear.
		this.profils = null;
		this.notes = null;
		this.contacts = null;
		this.meetings = null;
	}

	public boolean has(ItemType type) {
		// Checks only lists already in memory; an unloaded list reports false without being
		// loaded. The default branch covers MEETING and any other type.
		switch (type) {
		case PROFIL:
			return this.profils != null && this.profils.size() > 0;
		case NOTE:
			return this.notes != null && this.notes.size() > 0;
		case CONTACT:
			return this.contacts != null && this.contacts.size() > 0;
		default:
			return this.meetings != null && this.meetings.size() > 0;
		}
	}

	/**
	 * Matches the exact class, so subclasses are ignored. The matching list is loaded through its
	 * getter when it is not yet.
	 */
	public void addItem(Activity c, HealthItem item) {

		if (item.getClass() == HealthProfil.class) {
			HealthProfil profil = (HealthProfil) item;
			// Only profiles get a modification date stamped here, before being added; every branch
			// saves its file right after the add.
			profil.setModificationDate();
			this.getProfils(c).add(profil);
			this.save(c, ItemType.PROFIL);
		} else if (item.getClass() == HealthNote.class) {
			this.getNotes(c).add((HealthNote) item);
			this.save(c, ItemType.NOTE);
		} else if (item.getClass() == HealthContact.class) {
			this.getContacts(c).add((HealthContact) item);
			this.save(c, ItemType.CONTACT);
		} else if (item.getClass() == HealthMeeting.class) {
			this.getMeetings(c).add((HealthMeeting) item);
			this.save(c, ItemType.MEETING);
		}
	}

	/**
	 * Save the items
	 *
	 * @param context
	 * @param type
	 */
	public void save(Context context, ItemType type) {
		try {
			String cacheFilename = this.getCacheFile(type);
			// The file is rewritten from scratch with the full list each time; any error is
			// printed and swallowed, so the caller is not told.
			FileOutputStream stream = context.openFileOutput(cacheFilename, Context.MODE_PRIVATE);
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			// getList picks the in-memory list for the type, and the meetings for any type without
			// a case of its own.
			List<?> list = this.getList(type);
			stream.write(gson.toJson(list).getBytes());
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete the item
	 *
	 * @param context
	 * @param item
	 */
	public void delete(Context context, HealthItem item) {
		// An unmatched class leaves the lists alone and rewrites only the profiles file. The
		// item's own list and the profiles must already be loaded; a contact's delete loads the
		// meetings if need be.
		ItemType type = ItemType.PROFIL;
		// Exact class comparison, as in addItem.
		if (item.getClass() == HealthProfil.class) {
			this.profils.remove(item);
			type = ItemType.PROFIL;
		} else if (item.getClass() == HealthContact.class) {
			// Links to the contact are removed from every profile and meeting first, and both of
			// those files are rewritten before the contact file is saved at the end.
			for (final HealthProfil p : this.profils) {
				p.removeContact((HealthContact) item);
			}
			for (final HealthMeeting m : this.getMeetings(context)) {
				m.removeContact((HealthContact) item);
			}

			this.contacts.remove(item);
			this.save(context, ItemType.PROFIL);
			this.save(context, ItemType.MEETING);
			type = ItemType.CONTACT;
		} else if (item.getClass() == HealthNote.class) {
			for (final HealthProfil p : this.profils) {
				// Notes are unlinked from profiles by id, while contacts and meetings are passed
				// as objects.
				p.removeNote(item.getId());
			}
			this.notes.remove(item);
			this.save(context, ItemType.PROFIL);
			type = ItemType.NOTE;

		} else if (item.getClass() == HealthMeeting.class) {
			for (final HealthProfil p : this.profils) {
				p.removeMeeting((HealthMeeting) item);
			}
			this.meetings.remove(item);
			this.save(context, ItemType.PROFIL);
			type = ItemType.MEETING;
		}
		// Writes the list of the item's own type, or the profiles for an unmatched class.
		this.save(context, type);
	}

	// LOADING /////////////////////////////////
	/**
	 * Load data from cache
	 *
	 * @param context
	 * @param type
	 * @return
	 */
	private ArrayList<?> load(Context context, ItemType type) {
		// Always returns a non-null, mutable list. A missing file (first run) or a read or parse
		// error both yield an empty list; an unreadable file is kept aside as <file>.bak, so the
		// next save does not erase the records it holds.
		ArrayList<?> list = new ArrayList();
		try {
			// Load the cache
			FileInputStream stream = context.openFileInput(this.getCacheFile(type));
			String json = IOUtils.toString(stream);
			// Build Gson
			Gson gson = new Gson();
			// The TypeToken gives Gson the element class, so the entries come back as the right
			// item type and not as generic maps.
			Type collectionType = this.getCollectionType(type);
			List cacheList = gson.fromJson(json, collectionType);
			// Gson's result is copied into the list created above rather than returned directly.
			list.addAll(cacheList);

		} catch (FileNotFoundException e) {
			// no cache yet
		} catch (Exception e) {
			e.printStackTrace();
			File file = context.getFileStreamPath(this.getCacheFile(type));
			file.renameTo(new File(file.getPath() + ".bak"));
		}

		return list;
	}

	private List<?> getList(ItemType type) {
		switch (type) {
		case PROFIL:
			return this.profils;
		case NOTE:
			return this.notes;
		case CONTACT:
			return this.contacts;
		default:
			return this.meetings;
		}
	}

	/**
	 * Each type maps to its own file name in the app's private storage.
	 */
	private String getCacheFile(ItemType type) {
		switch (type) {
		case PROFIL:
			return PROFIL_CACHE_FILE;
		case NOTE:
			return NOTE_CACHE_FILE;
		case CONTACT:
			return CONTACT_CACHE_FILE;
		case MEETING:
			return MEETING_CACHE_FILE;
		default:
			return "";
		}
	}

	private Type getCollectionType(ItemType type) {
		switch (type) {
		case PROFIL:
			// The anonymous TypeToken subclass captures the full generic type List<HealthProfil>,
			// which a plain class literal cannot express.
			return new TypeToken<List<HealthProfil>>() {
			}.getType();
		case NOTE:
			return new TypeToken<List<HealthNote>>() {
			}.getType();
		case CONTACT:
			return new TypeToken<List<HealthContact>>() {
			}.getType();
		default:
			return new TypeToken<List<HealthMeeting>>() {
			}.getType();
		}
	}
}
