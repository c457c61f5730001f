/*
 * Creates a new note or edits an existing one through a form with theme, title and detail, can
 * link the note to one profile, and can delete it. The note is exchanged through the static note
 * field: in edit mode the caller must set it before launching, while add mode replaces it with a
 * new HealthNote. The screen returns RESULT_OK after a save and RESULT_CANCELED after a deletion,
 * which NoteActivity treats as removal.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthNote;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.FormValidator;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class NoteAddActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener
{
   public static final String EXTRA_PROFIL = "EXTRA_PROFIL";
   public static final String EXTRA_THEME = "EXTRA_THEME";
   public static final String EXTRA_MODIFY_NOTE = "EXTRA_MODIFY_NOTE";

   /**
    * Shared with NoteActivity; the form writes into this object, so edits show up in the caller's
    * note without copying.
    */
   public static HealthNote note;

   private boolean addingNote = true;
   /**
    * Index into getProfils(), or -1 when the note is not to be linked to a profile.
    */
   private int profilPosition = -1;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_main);
      // Leaving with Back also reports RESULT_OK, so the caller never mistakes it for a deletion.
      setResult(RESULT_OK);

      LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
      LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, false);
      LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.cs_note));

      ScrollView view = (ScrollView) findViewById(R.id.content);
      view.removeAllViews();
      LayoutInflater.from(this).inflate(R.layout.content_notes_add, view);
      findViewById(R.id.add_button).setOnClickListener(this);

      profilPosition = getIntent().getIntExtra(EXTRA_PROFIL, -1);
      // The mere presence of this extra selects edit mode; its boolean value is not read.
      if (getIntent().hasExtra(EXTRA_MODIFY_NOTE))
      {
         addingNote = false;
         Tools.setText(this, R.id.note_theme, note.getTheme(), Constant.APP_FONT);
         Tools.setText(this, R.id.note_title, note.getTitle(), Constant.APP_FONT);
         Tools.setText(this, R.id.note_detail, note.getDetail(), Constant.APP_FONT);
         findViewById(R.id.del_button).setVisibility(View.VISIBLE);
         findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener()
         {

            @Override
            public void onClick(View v)
            {
               Tools.getDeleteConfirmDialog(NoteAddActivity.this, NoteAddActivity.this).show();
            }
         });
      }
      else
      {
         if (getIntent().hasExtra(EXTRA_THEME))
            Tools.setText(this, R.id.note_theme, getIntent().getStringExtra(EXTRA_THEME), Constant.APP_FONT);
         // A fresh note is made even when a theme is prefilled; its fields are filled only when
         // the form is saved.
         note = new HealthNote(this);
      }
     StatManager.sendStat("Carnet de santé", null, "Notes édition", "Notes");
     StatManager.sendXiti(this, "carnet_de_sante", "noteAdd");
   }

   private boolean validateForm()
   {
      // Short-circuits, so checking stops at the first invalid field, in the order theme, title,
      // detail.
      return FormValidator.validateText(this, R.id.note_theme)
            && FormValidator.validateText(this, R.id.note_title) && FormValidator.validateText(this, R.id.note_detail);
   }

   @Override
   public void onClick(View v)
   {
      if (validateForm())
      {
         note.setTheme(Tools.getText(this, R.id.note_theme));
         note.setTitle(Tools.getText(this, R.id.note_title));
         note.setDetail(Tools.getText(this, R.id.note_detail));

         // A new note is added to the store; an edited one is already there, so only the note
         // collection is saved again.
         if (addingNote)
            HealthItemFactory.getInstance().addItem(this, note);
         else
            HealthItemFactory.getInstance().save(this, ItemType.NOTE);

         if (profilPosition > -1)
         {
            HealthProfil profil = HealthItemFactory.getInstance().getProfils(this).get(profilPosition);
            // The guard keeps a note from being linked twice when an edited note already belongs
            // to this profile.
            if (!profil.hasNote(note))
               profil.addNote(note);
            HealthItemFactory.getInstance().save(this, ItemType.PROFIL);
         }
         setResult(RESULT_OK);
         finish();
      }
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      HealthItemFactory.getInstance().delete(this, note);
      setResult(RESULT_CANCELED);
      finish();
   }
}
