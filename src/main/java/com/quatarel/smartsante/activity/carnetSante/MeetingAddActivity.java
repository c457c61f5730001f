/*
 * Shows the form for one health-book meeting and writes it back through HealthItemFactory.
 * onCreate fills the contact spinner. In edit mode it also copies the static meeting into the
 * fields and shows the delete button; otherwise it puts a fresh HealthMeeting in that field. The
 * date picker fills start, and the add button validates the form, copies it into the meeting, then
 * adds or saves it and links it to the profile when one was given. The delete confirmation removes
 * the meeting and finishes with RESULT_CANCELED, while every other exit reports RESULT_OK.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.DateTimePickerDialog;
import com.quatarel.smartsante.utils.FormValidator;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Creates a meeting or, with EXTRA_MODIFY_MEETING, edits or deletes the meeting held in the static
 * field. It can link the meeting to one profile (EXTRA_PROFIL) and preselect its contact
 * (EXTRA_CONTACT, the contact's id).
 */
public class MeetingAddActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener,
      DateTimePickerDialog.OnDateTimeSetListener
{
   public static final String EXTRA_PROFIL = "EXTRA_PROFIL";
   public static final String EXTRA_CONTACT = "EXTRA_CONTACT";
   public static final String EXTRA_MODIFY_MEETING = "EXTRA_MODIFY_MEETING";

   /**
    * Set by the caller before starting in edit mode; replaced by a new HealthMeeting when adding.
    */
   public static HealthMeeting meeting;

   /**
    * Set to false only when EXTRA_MODIFY_MEETING is present; onClick uses it to choose between
    * addItem and save.
    */
   private boolean addingMeeting = true;
   /**
    * Index into HealthItemFactory's profile list; -1 means the meeting is not linked to any
    * profile.
    */
   private int profilPosition = -1;
   /**
    * Stays null until the picker returns or an edited meeting supplies one; it is the only source
    * of the start text that onClick validates.
    */
   private Calendar start;
   /**
    * The contact spinner shows "no contact" first, then these contacts in the same order.
    */
   private List<HealthContact> contacts;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_main);
      // OK by default so that leaving with back is not read as a deletion by MeetingActivity.
      setResult(RESULT_OK);

      LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
      LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, false);
      LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.cs_meeting));

      ScrollView view = (ScrollView) findViewById(R.id.content);
      view.removeAllViews();
      LayoutInflater.from(this).inflate(R.layout.cs_content_meeting_add, view);
      findViewById(R.id.add_button).setOnClickListener(this);
      findViewById(R.id.cs_meeting_start).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // The chosen date and time come back through onDateTimeSet.
            new DateTimePickerDialog(MeetingAddActivity.this, MeetingAddActivity.this).setIs24HourView(true).show();
         }
      });

      // Contact choice: the health book's contacts, after "no contact".
      contacts = HealthItemFactory.getInstance().getContacts(this);
      List<String> names = new ArrayList<String>();
      names.add(getString(R.string.cs_meeting_no_contact));
      names.addAll(HealthItemFactory.getInstance().getContactNames(this));
      Spinner contactSpinner = (Spinner) findViewById(R.id.cs_meeting_contact);
      contactSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_textview, names));

      // The meetings must be loaded before addItem adds to them.
      HealthItemFactory.getInstance().getMeetings(this);

      profilPosition = getIntent().getIntExtra(EXTRA_PROFIL, -1);
      // -1 preselects nothing; in edit mode the meeting's own contact id replaces it.
      long contactId = getIntent().getLongExtra(EXTRA_CONTACT, -1);
      if (getIntent().hasExtra(EXTRA_MODIFY_MEETING))
      {
         addingMeeting = false;
         // Requires the caller to have set the static meeting; a null start leaves the start field
         // empty, so saving needs a new pick.
         start = meeting.getStart();
         if (start != null)
            setStartText();
         Tools.setText(this, R.id.cs_meeting_length, String.valueOf(meeting.getLength()), Constant.APP_FONT);
         Tools.setText(this, R.id.cs_meeting_note, meeting.getNote(), Constant.APP_FONT);
         contactId = meeting.getHealthContactId();
         // The delete button is shown only when editing.
         findViewById(R.id.del_button).setVisibility(View.VISIBLE);
         findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               // A confirmation in this dialog calls onClick(DialogInterface, int) below.
               Tools.getDeleteConfirmDialog(MeetingAddActivity.this, MeetingAddActivity.this).show();
            }
         });
      }
      else
      {
         // Replaces any meeting left in the static field by an earlier screen.
         meeting = new HealthMeeting(this);
      }

      // Adds one to the index for the "no contact" entry: with contact ids [5, 8] and contactId 8,
      // position 2 is selected. If no id matches, the spinner stays on "no contact".
      for (int i = 0; i < contacts.size(); i++)
      {
         if (contacts.get(i).getId() == contactId)
            contactSpinner.setSelection(i + 1);
      }
      StatManager.sendStat("Carnet de santé", null, "Rendez-vous édition", "Rendez-vous");
      StatManager.sendXiti(this, "carnet_de_sante", "meetingAdd");
   }

   private void setStartText()
   {
      // Day/month/year with a 24-hour time, matching the 24-hour picker.
      Tools.setText(this, R.id.cs_meeting_start, DateFormat.format("dd/MM/yyyy HH:mm", start).toString(), Constant.APP_FONT);
   }

   @Override
   public void onDateTimeSet(Calendar calendar)
   {
      // Kept only in the activity until onClick copies it into the meeting.
      start = calendar;
      setStartText();
   }

   @Override
   public void onClick(View v)
   {
      // The start is required: a meeting without one has no month in the list.
      if (FormValidator.validateText(this, R.id.cs_meeting_start))
      {
         meeting.setStart(start);
         meeting.setLength(Tools.getInt(this, R.id.cs_meeting_length));
         int contactPosition = ((Spinner) findViewById(R.id.cs_meeting_contact)).getSelectedItemPosition();
         // Position 0 is "no contact"; position 3 maps to contacts.get(2).
         if (contactPosition > 0)
         {
            HealthContact contact = contacts.get(contactPosition - 1);
            meeting.setHealthContactId(contact.getId());
            meeting.setContactName(contact.getFullname());
         }
         else
         {
            // -1 is the same "none" value that onCreate uses when preselecting.
            meeting.setHealthContactId(-1);
            meeting.setContactName(null);
         }
         meeting.setNote(Tools.getText(this, R.id.cs_meeting_note));

         // A new meeting is appended to the loaded meetings. An edited one was changed in place,
         // so the meeting items are just saved again.
         if (addingMeeting)
            HealthItemFactory.getInstance().addItem(this, meeting);
         else
            HealthItemFactory.getInstance().save(this, ItemType.MEETING);

         if (profilPosition > -1)
         {
            HealthProfil profil = HealthItemFactory.getInstance().getProfils(this).get(profilPosition);
            // The check keeps an edited meeting from being linked twice to the same profile.
            if (!profil.hasMeeting(meeting))
               profil.addMeeting(meeting);
            HealthItemFactory.getInstance().save(this, ItemType.PROFIL);
         }
         setResult(RESULT_OK);
         finish();
      }
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      // RESULT_CANCELED is the deletion signal, as opposed to the OK set by default in onCreate.
      HealthItemFactory.getInstance().delete(this, meeting);
      setResult(RESULT_CANCELED);
      finish();
   }
}
