/*
 * Shows the meeting list of one health profile, or of all profiles when no profile index is
 * passed, by setting up a MeetingView and letting it build the screen. The profile index must
 * reach the view before setView(), and the profile section title is written only afterwards. The
 * list is rebuilt whenever a child screen started with REQUEST_VIEW returns.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.content.Intent;
import android.os.Bundle;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.cs.MeetingView;

public class MeetingListActivity extends BaseActivity
{
   public final static String EXTRA_PROFIL = "EXTRA_PROFIL";
   public final static String EXTRA_FILTERING = "EXTRA_FILTERING";

   private final static int REQUEST_VIEW = 1;

   MeetingView meetingView;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.screen_main);

      LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE, findViewById(R.id.main_view));
      LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
      
      meetingView = new MeetingView(this);

      if (getIntent().hasExtra(EXTRA_PROFIL))
      {
         int pos = getIntent().getIntExtra(EXTRA_PROFIL, -1);
         meetingView.setProfilPosition(pos);
      }
      else
      {
         // With no profile chosen, the section header is cleared instead of naming a profile.
         LayoutAdapter.setSection(findViewById(R.id.main_view), null, null);
         meetingView.setProfilPosition(-1);
      }

      meetingView.setView();

      // Set after setView(), which writes its own section title.
      if (getIntent().hasExtra(EXTRA_PROFIL))
      {
         LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.cs_meeting_title) + " " + meetingView.getProfilName());
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Rebuilds on any result code, so both edits and deletions made in the child screen show up.
      if (requestCode == REQUEST_VIEW)
      {
         meetingView.setView();
      }
   }
}
