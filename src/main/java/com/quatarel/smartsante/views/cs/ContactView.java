/*
 * Lists health contacts in the host activity's shared content area, optionally limited to one
 * family profile. setView rebuilds the screen on every call, and displayContacts fills a container
 * with one box per contact, with separators between boxes; tapping a box opens ContactActivity on
 * that contact. The add button offers picking a phone contact or creating a new one, and a picked
 * contact comes back through onResult, which the host must forward. onMenu shows a profile
 * chooser; picking a profile or "Tous" updates profilPosition and profil together and redraws.
 */
package com.quatarel.smartsante.views.cs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.carnetSante.ContactActivity;
import com.quatarel.smartsante.activity.carnetSante.ContactAddActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

import java.util.ArrayList;
import java.util.List;

public class ContactView extends FontHelper 
										implements TabViewController, DialogInterface.OnClickListener {
	
	/**
	 * Request codes that tell results apart in onResult; only PICK_CONTACT is acted on there.
	 */
	private static final int PICK_CONTACT   = 99;
	private static final int REQUEST_MODIFY = 1;
	
	private HealthItemFactory mHealthFactory;
	private LayoutInflater mInflater;
	private LinearLayout contactContainer;
	private List<HealthContact> contacts;
	
	/**
	 * -1 means no profile filter, and profil is then null; setProfilPosition, onClick and the
	 * "Tous" button keep the two fields in step.
	 */
	private int profilPosition = -1;
	private HealthProfil profil;

	public ContactView(Activity activity) {
		super(activity);
	}
	
	/**
	 * position indexes the factory's profile list, so any value from 0 up must be inside it; call
	 * this before setView for the filter to apply.
	 */
	public void setProfilPosition(int position) {
		this.profilPosition = position;
		this.profil = null;
		if (position > -1) {
			this.profil = HealthItemFactory.getInstance().getProfils(mActivity).get(profilPosition);
		}
	}
	
	public String getProfilName() {
		// Empty string when no profile filter is set.
		return profil != null ? profil.getName() : "";
	}

	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		ScrollView view = (ScrollView)mActivity.findViewById(R.id.content);
		// Clears the previous panel's content first so repeated setView calls do not stack layouts
		// in the same ScrollView.
		view.removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.content_contacts, view);
		
        LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), 
        		null, mActivity.getString(R.string.cs_contacts_title));
		
		// Must follow the inflate above, since the container only exists once content_contacts is
		// in the tree.
		contactContainer = (LinearLayout)mActivity.findViewById(R.id.content_contact);
		mHealthFactory = HealthItemFactory.getInstance();
		mInflater = LayoutInflater.from(mActivity);
		
		mActivity.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createContact();
			}
		});
		
		// displayContacts relies on mHealthFactory and mInflater being set just above.
		displayContacts();
		
		StatManager.sendStat("Carnet de santé", null, "Contacts liste", "Contacts");
		StatManager.sendXiti(mActivity, "carnet_de_sante", "contactList");
	}
	
	/**
	 * With no profile, returns whatever list the factory gives; otherwise builds a new list of
	 * only the contacts the profile accepts through hasContact, in the factory's order.
	 */
	private List<HealthContact> filterContacts() {
		List<HealthContact> filtered;
		if (profil == null) {
			filtered = mHealthFactory.getContacts(mActivity);
		} else {
			filtered = new ArrayList<HealthContact>();
			for (HealthContact contact : mHealthFactory.getContacts(mActivity)) {
				if (profil.hasContact(contact)) {
					filtered.add(contact);
				}
			}
		}
		return filtered;
	}
	
	private void displayContacts() {
		contacts = filterContacts();
		contactContainer.removeAllViews();
		// A null or empty list hides the container instead of showing an empty box.
		if (contacts == null || contacts.size() == 0) {
			contactContainer.setVisibility(View.GONE);
		} else {
			int i = 0;
			for (HealthContact contact : contacts) {
				mInflater.inflate(R.layout.generic_box, contactContainer);
				// inflate with a root returns the root, so the new box is fetched as the
				// container's last child.
				View v = contactContainer.getChildAt(contactContainer.getChildCount() - 1);
				
				Tools.setText(v, R.id.content, contact.getFullname());
				Tools.setText(v, R.id.description, contact.getPosition());
				// The listener needs a final copy of i; it is the index into contacts, e.g. the
				// third contact opens with position 2.
				final int currentPosition = i;
				v.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, ContactActivity.class);
						// The list goes to ContactActivity through a static field, so
						// EXTRA_POSITION indexes this same filtered list.
						ContactActivity.contacts = contacts;
						intent.putExtra("EXTRA_POSITION", currentPosition);
						mActivity.startActivityForResult(intent, REQUEST_MODIFY);
					}
	        	});
				// Separators only go between boxes: three contacts give two separators.
				if (i < contacts.size() - 1) {
					mInflater.inflate(R.layout.table_separator, contactContainer);
				}
				i++;
			}
		}
	}
	
	@Override
	public void unsetView() {
	}

	@Override
	public void destroyView() {
	}

	@Override
	public void setUser(User user) {	
	}
	
	@SuppressLint("NewApi")
	private void createContact() {
		Tools.getAlertDialog(mActivity).
			setTitle(R.string.cs_import_contact).
        	setPositiveButton(R.string.cs_from_contacts, new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					mActivity.startActivityForResult(intent, PICK_CONTACT);
					dialog.dismiss();
				}
        	}).
        	setNegativeButton(R.string.nouveau, new DialogInterface.OnClickListener(){
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mActivity, ContactAddActivity.class);
					if (profilPosition >= 0) {
						intent.putExtra("EXTRA_PROFIL", profilPosition);
					}
					mActivity.startActivityForResult(intent, REQUEST_MODIFY);
					dialog.dismiss();
				}
        	}).
        	show();
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// managedQuery gives a cursor whose lifecycle the activity manages.
				Cursor c =  mActivity.managedQuery(contactData, null, null, null, null);
				// Only the first row is read; its contacts-provider _ID is what loadFromDb
				// receives.
				if (c.moveToFirst()) {
					long id = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
					HealthContact contact = new HealthContact(mActivity);
					contact.loadFromDb(mActivity, id);
					
					Intent intent = new Intent(mActivity, ContactAddActivity.class);
					intent.putExtra("EXTRA_MODIFY_CONTACT", true);
					intent.putExtra("EXTRA_IMPORT_CONTACT", true);
					// The prefilled contact is handed over through a static field, while both
					// flags tell ContactAddActivity to treat it as an imported contact to edit.
					ContactAddActivity.mContact = contact;
					if (profilPosition >= 0) {
						intent.putExtra("EXTRA_PROFIL", profilPosition);
					}
					mActivity.startActivityForResult(intent, REQUEST_MODIFY);
				}
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		profilPosition = which;
		profil = mHealthFactory.getProfils(mActivity).get(which);
		dialog.dismiss();
		setView();
	}
	
	@Override
	public void onMenu() {
		String[] list = mHealthFactory.getProfilsList(mActivity);
		// With no profiles no chooser appears.
		if (list.length != 0) {
			// profilPosition marks the checked row; -1 leaves no row checked.
			Tools.getAlertDialog(mActivity)
				.setTitle(mActivity.getString(R.string.filter))
				.setSingleChoiceItems(list, profilPosition, this)
				.setNegativeButton("Tous", new DialogInterface.OnClickListener(){
					@Override public void onClick(DialogInterface dialog, int which) {
						profil = null;
						profilPosition = -1;
						dialog.dismiss();
						setView();
					}
				}).show();
		}
	}
}
