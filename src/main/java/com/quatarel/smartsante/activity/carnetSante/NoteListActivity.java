/*
 * Shows the note list of one profile, or of every profile when no profile index is passed, by
 * setting up a NoteView and letting it build the content. The index must reach the view before
 * setView(), and the title with the profile name goes on after it. The list is rebuilt whenever a
 * child screen started with REQUEST_VIEW returns.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.content.Intent;
import android.os.Bundle;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.cs.NoteView;

public class NoteListActivity extends BaseActivity
{
   public final static String EXTRA_PROFIL = "EXTRA_PROFIL";
   public final static String EXTRA_FILTERING = "EXTRA_FILTERING";

   private final static int REQUEST_VIEW = 1;

   NoteView noteView;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_main);

      LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
      LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
      noteView = new NoteView(this);

      if (getIntent().hasExtra(EXTRA_PROFIL))
      {
         int pos = getIntent().getIntExtra(EXTRA_PROFIL, -1);
         noteView.setProfilPosition(pos);
      }
      else
      {
         noteView.setProfilPosition(-1);
         LayoutAdapter.setSection(findViewById(R.id.main_view), null, null);
      }

      noteView.setView();

      // Written after setView() so nothing applied while the list is built can replace this title.
      if (getIntent().hasExtra(EXTRA_PROFIL))
      {
         LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.cs_note_title) + " " + noteView.getProfilName());
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_VIEW)
      {
         // Rebuilds on any result code, so additions, edits and deletions made in child screens
         // all appear.
         noteView.setView();
      }
   }

  
}
