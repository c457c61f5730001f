package com.quatarel.smartsante.activity.carnetSante;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthMeeting;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.List;

/**
 * Shows one meeting from the static meetings list. Up and down arrows step through its neighbours,
 * and buttons edit it, assign it to profiles, share it by e-mail or add it to the phone's calendar.
 */
public class MeetingActivity extends BaseActivity implements View.OnClickListener
{
   public final static String EXTRA_POSITION = "EXTRA_POSITION";

   private final static int REQUEST_MODIFY = 1;

   /**
    * Must be filled by the caller before this activity starts; EXTRA_POSITION is an index into it.
    */
   public static List<HealthMeeting> meetings;

   HealthMeeting currentMeeting;
   int currentPosition;
   boolean checked[];

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_main);
      // Default result is OK; only a deletion reported by the edit screen switches it to CANCELED.
      setResult(RESULT_OK);

      LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
      LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, false);
      LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.cs_meeting));

      ScrollView view = (ScrollView) findViewById(R.id.content);
      view.removeAllViews();
      LayoutInflater.from(this).inflate(R.layout.cs_content_meeting, view);
      LinearLayout footerView = (LinearLayout) findViewById(R.id.footer);
      LayoutInflater.from(this).inflate(R.layout.cs_note_footer, footerView);

      findViewById(R.id.cs_modify).setOnClickListener(this);
      findViewById(R.id.cs_profil).setOnClickListener(this);
      findViewById(R.id.cs_share).setOnClickListener(this);
      findViewById(R.id.cs_meeting_export).setOnClickListener(this);

      currentPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);
      if (currentPosition == -1)
      {
         finish();
         return;
      }
      currentMeeting = meetings.get(currentPosition);

      findViewById(R.id.arrows).setVisibility(View.VISIBLE);
      findViewById(R.id.arrow_down).setOnClickListener(new View.OnClickListener()
      {

         @Override
         public void onClick(View v)
         {
            if (currentPosition < meetings.size() - 1)
            {
               currentPosition++;
               currentMeeting = meetings.get(currentPosition);
               fillMeeting();
            }
         };

      });
      findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener()
      {

         @Override
         public void onClick(View v)
         {
            if (currentPosition > 0)
            {
               currentPosition--;
               currentMeeting = meetings.get(currentPosition);
               fillMeeting();
            }
         };

      });

      fillMeeting();
      StatManager.sendStat("Carnet de santé", null, "Rendez-vous détail", "Rendez-vous");
      StatManager.sendXiti(this, "carnet_de_sante", "meetingDetail");
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_MODIFY)
      {
         // MeetingAddActivity returns CANCELED only after deleting the meeting.
         if (resultCode == RESULT_CANCELED)
         {
            setResult(RESULT_CANCELED);
            finish();
         }
         else
         {
            setResult(RESULT_OK);
            fillMeeting();
         }
      }
   }

   private void updateArrows()
   {
      ImageButton upArrow = (ImageButton) findViewById(R.id.arrow_up);
      if (currentPosition <= 0)
         upArrow.setImageResource(R.drawable.cs_arrow_up_inactive);
      else
         upArrow.setImageResource(R.drawable.cs_arrow_up);

      ImageButton downArrow = (ImageButton) findViewById(R.id.arrow_down);
      if (currentPosition >= meetings.size() - 1)
         downArrow.setImageResource(R.drawable.cs_arrow_down_inactive);
      else
         downArrow.setImageResource(R.drawable.cs_arrow_down);
   }

   /**
    * Redraws the fields, the section header, the profile table and the arrow states for
    * currentMeeting.
    */
   private void fillMeeting()
   {
      Tools.setText(this, R.id.cs_meeting_start, currentMeeting.getStartDate(), Constant.APP_FONT);
      Tools.setText(this, R.id.cs_meeting_length, currentMeeting.getLengthStr(), Constant.APP_FONT);
      Tools.setText(this, R.id.cs_meeting_contact, currentMeeting.getContactName(), Constant.APP_FONT);
      Tools.setText(this, R.id.cs_meeting_note, currentMeeting.getNote(), Constant.APP_FONT);
      LayoutAdapter.setSection(findViewById(R.id.main_view), currentMeeting.getMonthStr(), currentMeeting.getContactName());

      TableLayout meetingTable = (TableLayout) findViewById(R.id.cs_meeting_profils);
      List<String> profilList = HealthItemFactory.getInstance().getProfilsList(this, currentMeeting);
      meetingTable.removeAllViews();
      int i = 0;

      TableRow row = new TableRow(this);

      for (String p : profilList)
      {
         // Three profile names per row.
         if (i % 3 == 0)
         {
            row = new TableRow(this);
            meetingTable.addView(row);
         }
         TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.cs_textview, null);
         tv.setText(p);
         row.addView(tv);
         i++;
      }

      updateArrows();
   }

   @Override
   public void onClick(View v)
   {
      switch (v.getId())
      {
         case R.id.cs_modify:
            Intent intent = new Intent(this, MeetingAddActivity.class);
            intent.putExtra(MeetingAddActivity.EXTRA_MODIFY_MEETING, true);
            // The edit screen reads the meeting from this static field, not from the intent.
            MeetingAddActivity.meeting = currentMeeting;
            startActivityForResult(intent, REQUEST_MODIFY);
            break;
         case R.id.cs_profil:
            setProfil();
            break;
         case R.id.cs_share:
            String content = currentMeeting.toMail(HealthItemFactory.getInstance().getStringProfilsList(this, currentMeeting));
            String subject = getString(R.string.cs_mail_subject_meeting);

            Tools.email(this, subject, content, null);
            break;
         case R.id.cs_meeting_export:
            currentMeeting.export(this);
            break;
         default:
            break;
      }
   }

   private void setProfil()
   {
      String[] list = HealthItemFactory.getInstance().getProfilsList(this);
      checked = new boolean[list.length];

      int i = 0;
      for (HealthProfil p : HealthItemFactory.getInstance().getProfils(this))
      {
         checked[i] = p.hasMeeting(currentMeeting);
         i++;
      }

      Tools.getAlertDialog(this).setTitle(getString(R.string.filter))
            .setMultiChoiceItems(list, checked, new DialogInterface.OnMultiChoiceClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which, boolean isChecked)
               {
                  checked[which] = isChecked;
               }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  int i = 0;

                  for (HealthProfil p : HealthItemFactory.getInstance().getProfils(MeetingActivity.this))
                  {
                     // Removed first, then added back when checked: linked at most once.
                     p.removeMeeting(currentMeeting);
                     if (checked[i])
                     {
                        p.addMeeting(currentMeeting);
                     }
                     i++;
                  }
                  HealthItemFactory.getInstance().save(MeetingActivity.this, ItemType.PROFIL);
                  fillMeeting();
               }
            }).show();
   }

}
