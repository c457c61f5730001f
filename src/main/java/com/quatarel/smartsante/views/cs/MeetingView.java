/*
 * Shows the health-record appointments in the shared content scroll area, with one header per
 * month and an optional filter on one profile. setView inflates the layout, wires the add button
 * and calls displayMeetings. displayMeetings takes the meetings from filterMeetings and draws them
 * in the order of the indices returned by getMeetingsByMonth. The selected profile is held in
 * profilPosition and profil; setProfilPosition, the onMenu dialog and unsetView change it, and the
 * dialog handlers call setView again to redraw. Tapping an entry passes the whole filtered list to
 * MeetingActivity through its static field, along with the tapped index.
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
import com.quatarel.smartsante.activity.carnetSante.MeetingActivity;
import com.quatarel.smartsante.activity.carnetSante.MeetingAddActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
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
 * Vue listant les rendez-vous du carnet de sante, classes par mois.
 */
public class MeetingView extends FontHelper implements TabViewController, DialogInterface.OnClickListener {

	/**
	 * Request code shared by the add screen and the detail screen; onResult does nothing with it.
	 */
	private static final int REQUEST_MODIFY = 1;
	
	private LinearLayout mainContainer;
	private HealthItemFactory mHealthFactory;
	private LayoutInflater mInflater;
	
	/**
	 * -1 means no profile filter: every meeting is listed and the add screen gets no EXTRA_PROFIL.
	 */
	private int profilPosition = -1;
	private HealthProfil profil;
	/**
	 * Filtered list from the last displayMeetings; the indices from getMeetingsByMonth and the
	 * EXTRA_POSITION sent on tap are positions in this list.
	 */
	private List<HealthMeeting> meetings;
	
	/**
	 * Constructeur de la vue rendez-vous
	 * @param mActivity Activite battisseuse du constructeur.
	 * 
	 */
	public MeetingView(Activity mActivity) {
		super(mActivity);
	}
	
	/**
	 * Methode servant a changer le profil actuelement selectione pour la recuperation des rdv. 
	 * @param position
	 */
	public void setProfilPosition(int position) {
		// Any negative position clears the filter. Otherwise the profile is looked up by index on
		// the factory singleton, fetched directly because mHealthFactory is only assigned in
		// setView.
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
	
	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#setView()
	 */
	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		ScrollView view = ((ScrollView)mActivity.findViewById(R.id.content));
		// The scroll view is emptied and content_meetings is inflated afresh on each call, so
		// calling setView again after a filter change redraws the list instead of appending to it.
		view.removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.content_meetings, view);
		LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), null, mActivity.getString(R.string.cs_meetings_title));
		// These views live in the layout just inflated, so they must be looked up after the
		// inflate.
		mainContainer = (LinearLayout) mActivity.findViewById(R.id.content_meeting);
		mHealthFactory = HealthItemFactory.getInstance();
		mInflater = LayoutInflater.from(mActivity);
		
		mActivity.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, MeetingAddActivity.class); 
				if(profilPosition >= 0) {
					intent.putExtra("EXTRA_PROFIL", profilPosition);
				}
				mActivity.startActivityForResult(intent, REQUEST_MODIFY);
			}
		});
		// Statistics are sent on every call, including redraws triggered from the filter dialog.
		displayMeetings();
		StatManager.sendStat("Carnet de santé", null, "Rendez-vous liste", "Rendez-vous");
		StatManager.sendXiti(mActivity, "carnet_de_sante", "meetingList");
	}

	/**
	 * Methode permettant de filtrer les rdv par profil actuellement selectione.
	 * @return les rdv filtrer (par profil).
	 */
	private List<HealthMeeting> filterMeetings() {
		List<HealthMeeting> filtered;
		// With no profile, the factory's list is returned unchanged; otherwise a new list keeps
		// only the meetings for which the profile's hasMeeting returns true.
		if(profil == null) {
			filtered = mHealthFactory.getMeetings(mActivity);
		} else {
			filtered = new ArrayList<HealthMeeting>();
			for (HealthMeeting meeting : mHealthFactory.getMeetings(mActivity)) {
				if(profil.hasMeeting(meeting)) {
					filtered.add(meeting);
				}
			}
		}
		return filtered;
	}

	/**
	 * Methode permettant d'affichier les rdv pour le profil selectione classe par mois. 
	 */
	private void displayMeetings() {
		LinearLayout container = null;
		this.meetings = filterMeetings();
		List<Integer> orders = mHealthFactory.getMeetingsByMonth(meetings);
		// -1 matches no month, so the first meeting always opens a header.
		int month = -1;
		
		for (int currentPosition : orders) {
			HealthMeeting meeting = meetings.get(currentPosition);
			// A new header and bordered container start whenever the month differs from the
			// previous entry; otherwise a separator goes before the box. Example: orders [2,0,1]
			// with months 3,3,4 gives header 3, box 2, separator, box 0, then header 4 and box 1
			// in a new container.
			if(month != meeting.getMonth()) {
				View monthHeader = mInflater.inflate(R.layout.block_header, null);
				monthHeader.findViewById(R.id.add_btn).setVisibility(View.GONE);
				TextView desc = ((TextView) monthHeader.findViewById(R.id.description));
				desc.setText(meeting.getMonthStr());
				desc.setTypeface(Constant.APP_TITLE_FONT);
				// The previous month's container is attached only now, so it sits between its own
				// header and the next one.
				if(container != null) {
					mainContainer.addView(container);
				}
				mainContainer.addView(monthHeader);
				container = new LinearLayout(mActivity);
				container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				container.setBackgroundResource(R.drawable.table_cell_full);
				container.setOrientation(LinearLayout.VERTICAL);
				month = meeting.getMonth();
			} else {
				mInflater.inflate(R.layout.table_separator, container);
			}
			mInflater.inflate(R.layout.generic_box, container);
			// inflate with a root returns the root, so the new box is read back as the container's
			// last child.
			View v = container.getChildAt(container.getChildCount() - 1);
			Tools.setText(v, R.id.content, meeting.getContactName());
			Tools.setText(v, R.id.description, meeting.getStartDate2());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, MeetingActivity.class);
					// The detail screen gets the list through a static field; the index is a
					// position in meetings, not a position within the month.
					MeetingActivity.meetings = meetings;
					intent.putExtra("EXTRA_POSITION", currentPosition);
					mActivity.startActivityForResult(intent, REQUEST_MODIFY);
				}
			});
		}
		// The last month's container has not been added by the loop. container stays null when
		// there are no meetings, so nothing is added then.
		if(mainContainer != null && container != null) {
			mainContainer.addView(container);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.quatarel.smartsante.views.TabViewController#unsetView()
	 */
	@Override
	public void unsetView() {
		// Clears the filter so the next setView lists the meetings of every profile.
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
		// No dialog is shown when there are no profiles. setSingleChoiceItems marks profilPosition
		// as checked, and -1 leaves nothing checked.
		String[] list = mHealthFactory.getProfilsList(mActivity);
		if(list.length != 0) {
			Tools.getAlertDialog(mActivity)
				.setTitle(mActivity.getString(R.string.filter))
				.setSingleChoiceItems(list, profilPosition, this)
				.setNegativeButton("Tous", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "Tous" button clears the filter and redraws the list with every
						// meeting.
						profilPosition = -1;
						profil = null;
						dialog.dismiss();
						setView();
					}
				})
				.show();
		}
		
	}
}
