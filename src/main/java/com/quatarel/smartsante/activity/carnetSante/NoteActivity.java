/*
 * Displays one note from the static notes list and lets the user step up and down through that
 * list, edit or delete it in NoteAddActivity, choose which health profiles hold it, and share it
 * by email. The caller must fill notes and pass a valid index before starting. currentPosition and
 * currentNote change together, and every change goes through fillNote(), which redraws the text,
 * the profile grid and the arrow icons. This screen reports RESULT_CANCELED to its own caller only
 * after the note has been deleted.
 */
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
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.List;

public class NoteActivity extends BaseActivity implements View.OnClickListener
{
   public final static String EXTRA_POSITION = "EXTRA_POSITION";

   private final static int REQUEST_MODIFY = 1;

   /**
    * Shared with the caller, which fills it before launching; the index from EXTRA_POSITION and
    * the arrow buttons both point into this list.
    */
   public static List<HealthNote> notes;

   HealthNote currentNote;
   int currentPosition;
   /**
    * One flag per profile, in the order of getProfils(); written while the profile dialog is open
    * and read when OK is pressed.
    */
   boolean checked[];

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_main);
      // Default result, also used when leaving with Back; it becomes RESULT_CANCELED only after a
      // deletion.
      setResult(RESULT_OK);

      LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
      LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, false);
      LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.cs_note));
      LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.section_cs_notes));

      ScrollView view = (ScrollView) findViewById(R.id.content);
      view.removeAllViews();
      LayoutInflater.from(this).inflate(R.layout.content_note, view);
      LinearLayout footerView = (LinearLayout) findViewById(R.id.footer);
      LayoutInflater.from(this).inflate(R.layout.cs_note_footer, footerView);

      findViewById(R.id.cs_modify).setOnClickListener(this);
      findViewById(R.id.cs_profil).setOnClickListener(this);
      findViewById(R.id.cs_share).setOnClickListener(this);

      // Without a position there is nothing to show, so the screen closes before touching notes.
      currentPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);
      if (currentPosition == -1)
      {
         finish();
         return;
      }
      currentNote = notes.get(currentPosition);

      findViewById(R.id.arrows).setVisibility(View.VISIBLE);
      findViewById(R.id.arrow_down).setOnClickListener(new View.OnClickListener()
      {

         @Override
         public void onClick(View v)
         {
            // The bounds check keeps the index inside the list even though the arrow stays
            // clickable while its icon is inactive; with 3 notes, down stops at index 2 and up
            // stops at 0.
            if (currentPosition < notes.size() - 1)
            {
               currentPosition++;
               currentNote = notes.get(currentPosition);
               fillNote();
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
               currentNote = notes.get(currentPosition);
               fillNote();
            }
         };

      });

      fillNote();
      StatManager.sendStat("Carnet de santé", null, "Notes détail", "Notes");
      StatManager.sendXiti(this, "carnet_de_sante", "noteDetail");
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_MODIFY)
      {
         // NoteAddActivity returns RESULT_CANCELED only after deleting the note, so that result is
         // passed on to this screen's caller.
         if (resultCode == RESULT_CANCELED)
         {
            setResult(RESULT_CANCELED);
            // delete
            finish();
         }
         else
         {
            setResult(RESULT_OK);
            // The edit changed the shared note object in place, so redrawing currentNote is enough
            // to show the new text.
            fillNote();
         }
      }
   }

   private void updateArrows()
   {
      ImageButton upArrow = (ImageButton) findViewById(R.id.arrow_up);
      // With a single note both arrows show their inactive icons.
      if (currentPosition <= 0)
         upArrow.setImageResource(R.drawable.cs_arrow_up_inactive);
      else
         upArrow.setImageResource(R.drawable.cs_arrow_up);

      ImageButton downArrow = (ImageButton) findViewById(R.id.arrow_down);
      if (currentPosition >= notes.size() - 1)
         downArrow.setImageResource(R.drawable.cs_arrow_down_inactive);
      else
         downArrow.setImageResource(R.drawable.cs_arrow_down);

   }

   private void fillNote()
   {
      Tools.setText(this, R.id.note_detail, currentNote.getDetail(), Constant.APP_FONT);
      LayoutAdapter.setSection(findViewById(R.id.main_view), currentNote.getTheme(), currentNote.getTitle());

      TableLayout noteTable = (TableLayout) findViewById(R.id.note_profils);
      // Names of the profiles that hold this note, laid out three per table row.
      List<String> profilList = HealthItemFactory.getInstance().getProfilsList(this, currentNote);
      noteTable.removeAllViews();
      int i = 0;

      // Placeholder only: it is replaced on the first pass because i starts at 0, and for an empty
      // list the table stays empty.
      TableRow row = new TableRow(this);

      for (String p : profilList)
      {
         // A new row starts at every third name, so 5 names give one row of 3 and one of 2.
         if (i % 3 == 0)
         {
            row = new TableRow(this);
            noteTable.addView(row);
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
            Intent intent = new Intent(this, NoteAddActivity.class);
            intent.putExtra(NoteAddActivity.EXTRA_MODIFY_NOTE, true);
            // The note is handed over through a static field, and NoteAddActivity edits that same
            // object.
            NoteAddActivity.note = currentNote;
            startActivityForResult(intent, REQUEST_MODIFY);
            break;
         case R.id.cs_profil:
            setProfil();
            break;
         case R.id.cs_share:
            // The mail body combines the note with the names of the profiles that hold it.
            String content = currentNote.toMail(HealthItemFactory.getInstance().getStringProfilsList(this, currentNote));
            String subject = getString(R.string.cs_mail_subject_note);

            Tools.email(this, subject, content, null);
            break;
         default:
            break;
      }
   }

   private void setProfil()
   {
      // Dialog labels; checked[] is sized from this array but filled from getProfils(), so both
      // must list the same profiles in the same order.
      String[] list = HealthItemFactory.getInstance().getProfilsList(this);
      checked = new boolean[list.length];

      int i = 0;
      for (HealthProfil p : HealthItemFactory.getInstance().getProfils(this))
      {
         checked[i] = p.hasNote(currentNote);
         i++;
      }

      Tools.getAlertDialog(this).setTitle(getString(R.string.filter))
            .setMultiChoiceItems(list, checked, new DialogInterface.OnMultiChoiceClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which, boolean isChecked)
               {
                  // Only the local flags change here; nothing is stored until OK is pressed, and
                  // closing without OK leaves every profile as it was.
                  checked[which] = isChecked;
               }
            }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  int i = 0;

                  for (HealthProfil p : HealthItemFactory.getInstance().getProfils(NoteActivity.this))
                  {
                     // Removing first and re-adding only when checked clears the note from
                     // unchecked profiles and keeps it from appearing twice in checked ones.
                     p.removeNote(currentNote.getId());
                     if (checked[i])
                     {
                        p.addNote(currentNote);
                     }
                     i++;
                  }
                  // Profiles are stored once after the loop, then the profile grid is redrawn.
                  HealthItemFactory.getInstance().save(NoteActivity.this, ItemType.PROFIL);
                  fillNote();
               }
            }).show();
   }

}
