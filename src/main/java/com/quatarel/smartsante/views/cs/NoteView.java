/*
 * Shows the health-record notes in the shared content scroll area, with one header and one
 * bordered block per theme and an optional filter on one profile. setView inflates the layout,
 * wires the add button and calls displayNotes. displayNotes combines the notes from filterNotes
 * with the theme list that the factory returns for the current profil. The selection lives in
 * profilPosition and profil: setProfilPosition and the onMenu dialog change it, the dialog
 * handlers call setView to redraw, and unsetView resets it. Tapping a note passes the whole
 * filtered list to NoteActivity through its static field, along with that note's index.
 */
package com.quatarel.smartsante.views.cs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.carnetSante.NoteActivity;
import com.quatarel.smartsante.activity.carnetSante.NoteAddActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Vue listant les notes du carnet de sante, classees par theme.
 */
public class NoteView extends FontHelper implements TabViewController, DialogInterface.OnClickListener {

	/**
	 * Request code shared by the add screen and the detail screen; onResult does nothing with it.
	 */
	private static final int REQUEST_MODIFY = 1;
	
	private LinearLayout noteContainer;
	private HealthItemFactory mHealthFactory;
	private LayoutInflater mInflater;
	
	/**
	 * -1 means no profile filter: every note is listed and the add screen gets no EXTRA_PROFIL.
	 */
	private int profilPosition = -1;
	private HealthProfil profil;
	/**
	 * Filtered list from the last displayNotes; each EXTRA_POSITION sent on tap is a position in
	 * this list.
	 */
	private List<HealthNote> notes;
	
	/**
	 * Constructeur de la vue note
	 * @param mActivity Activite battisseuse du constructeur.
	 * 
	 */
	public NoteView(Activity mActivity) {
		super(mActivity);
	}
	
	/**
	 * Methode servant a changer le profil actuelement selectione pour la recuperation des notes. 
	 * @param position
	 */
	public void setProfilPosition(int position) {
		// Any negative position clears the filter. Otherwise the profile is read by index from the
		// factory singleton, because mHealthFactory is only assigned in setView.
		profilPosition = position;
		profil = null;
		if(position > -1) {
			profil = HealthItemFactory.getInstance().getProfils(mActivity).get(profilPosition);
		}
	}
	
	/**
	 * Methode servant a recuperer le nom du profil actuelement selectione.
	 * @return Le prenom du profil selectione.
	 */
	public String getProfilName() {
		return profil != null ? profil.getName() : "";
	}
	
	/**
	 * Methode permettant d'affichier les notes pour le profil selectione classe par theme. 
	 */
	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), null, mActivity.getString(R.string.cs_notes_title));
		ScrollView view = ((ScrollView)mActivity.findViewById(R.id.content));
		// Emptying the scroll view before inflating content_notes lets a repeated setView redraw
		// instead of stacking a second copy.
		view.removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.content_notes, view);
		
		// These views must be looked up after the inflate because they belong to the new layout.
		noteContainer = (LinearLayout) mActivity.findViewById(R.id.content_note);
		mHealthFactory = HealthItemFactory.getInstance();
		mInflater = LayoutInflater.from(mActivity);
		
		mActivity.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, NoteAddActivity.class); 
				if(profilPosition >= 0) {
					intent.putExtra("EXTRA_PROFIL", profilPosition);
				}
				mActivity.startActivityForResult(intent, REQUEST_MODIFY);
			}
		});
		// Statistics are sent on every call, including redraws triggered from the filter dialog.
		displayNotes();
		StatManager.sendStat("Carnet de santé", null, "Notes liste", "Notes");
		StatManager.sendXiti(mActivity, "carnet_de_sante", "noteList");
	}

	/**
	 * Methode permettant de filtrer les notes par profil actuellement selectione.
	 * @return les notes filtrer (par profil).
	 */
	private List<HealthNote> filterNotes() {
		List<HealthNote> filtered;
		// With no profile, the factory's list is returned as is; otherwise only notes accepted by
		// the profile's hasNote are copied into a new list.
		if(profil == null) {
			filtered = mHealthFactory.getNotes(mActivity);
		} else {
			filtered = new ArrayList<HealthNote>();
			for (HealthNote note : mHealthFactory.getNotes(mActivity)) {
				if(profil.hasNote(note)) {
					filtered.add(note);
				}
			}
		}
		return filtered;
	}

	/**
	 * Methode permettant d'affichier les notes pour le profil selectione classe par theme. 
	 */
	private void displayNotes() {
		this.notes = filterNotes();
		// The themes come from the factory for the current profil (null when unfiltered), not from
		// the filtered notes. A theme that no listed note carries still gets a header and an empty
		// block.
		List<String> themes = mHealthFactory.getNotesTheme(mActivity, profil);
		for (final String theme: themes) {
			View noteHeader = mInflater.inflate(R.layout.block_header, null);
			
			TextView desc = ((TextView) noteHeader.findViewById(R.id.description));
			desc.setText(theme);
			desc.setTypeface(Constant.APP_TITLE_FONT);
			// The header's add button opens NoteAddActivity with the header text as EXTRA_THEME.
			// It uses startActivity, so no result comes back under REQUEST_MODIFY.
			noteHeader.findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, NoteAddActivity.class); 
					intent.putExtra("EXTRA_THEME", desc.getText());
					mActivity.startActivity(intent);
				}
			});
			noteContainer.addView(noteHeader);
			LinearLayout container = new LinearLayout(mActivity);
			container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			container.setBackgroundResource(R.drawable.table_cell_full);
			container.setOrientation(LinearLayout.VERTICAL);
			
			// i counts every note, not only the notes matching the theme. Example: notes A(X),
			// B(Y), C(X) put A at 0 and C at 2 under theme X.
			int i=0;
			for (final HealthNote note : notes) {
				if(theme.equals(note.getTheme())) {
					TextView tv = (TextView) mInflater.inflate(R.layout.note_text, null);
					tv.setText(note.getTitle());
					tv.setTypeface(Constant.APP_FONT);
					// Copied into a final local so the listener keeps this note's index and not
					// the final value of i.
					final int currentPosition = i;
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, NoteActivity.class);
							// The detail screen reads the list through a static field, with the
							// index into it as EXTRA_POSITION.
							NoteActivity.notes = notes;
							intent.putExtra("EXTRA_POSITION", currentPosition);
							mActivity.startActivityForResult(intent, REQUEST_MODIFY);
						}
					});
					container.addView(tv);
				}
				i++;
			}
			// The block is added after its header, so each theme appears as a header followed by
			// its notes.
			noteContainer.addView(container);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#unsetView()
	 */
	@Override
	public void unsetView() {
		// Clears the filter so the next setView lists the notes of every profile.
		this.profilPosition = -1;
		this.profil = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#destroyView()
	 */
	@Override
	public void destroyView() {}

	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#setUser(com.quatarel.smartsante.model.pojo.User)
	 */
	@Override
	public void setUser(User user) {}
	
	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the position picked in the list from getProfilsList and is used directly as an
		// index into getProfils. This relies on setView having assigned mHealthFactory.
		profilPosition = which;
		profil = mHealthFactory.getProfils(mActivity).get(which);
		dialog.dismiss();
		setView();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#onResult(int, int, android.content.Intent)
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#onMenu()
	 */
	@Override
	public void onMenu() {
		// No dialog is shown when there are no profiles. profilPosition marks the checked entry,
		// and -1 leaves none checked.
		String[] list = mHealthFactory.getProfilsList(mActivity);
		if(list.length != 0) {
			Tools.getAlertDialog(mActivity)
				.setTitle(mActivity.getString(R.string.filter))
				.setSingleChoiceItems(list, profilPosition, this)
				.setNegativeButton("Tous", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "Tous" button clears the filter and redraws the list with every
						// note.
						profil = null;
						profilPosition = -1;
						dialog.dismiss();
						setView();
					}
				})
				.show();
		}
	}
}
