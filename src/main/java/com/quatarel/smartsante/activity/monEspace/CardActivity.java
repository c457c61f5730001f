/*
 * Shows the stored card images full screen, each scaled to the screen height, with a mail action
 * that sends them as attachments. onCreate loads the card info and closes the screen if load
 * returns false or needUpdate returns true. The images are read on a background thread, and each
 * one read is handed to addImage, which builds its ImageView on the UI thread. imageHeight is set
 * before that thread starts because addImage sizes every image by it.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.CtpInfo;
import com.quatarel.smartsante.utils.ImageLoader;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;

import java.util.List;

public class CardActivity extends BaseActivity {
    CtpInfo mCtp ;
    LinearLayout container;
    /**
     * Screen height in pixels, used as the displayed height of every image.
     */
    int imageHeight;
    /* Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // full screen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.content_card_zoom);
        container = (LinearLayout)findViewById(R.id.container);
        // attach ctp
		mCtp = new CtpInfo ();
		// finish() does not return, so onCreate returns itself: no image is read, no view is counted.
		if (!mCtp.load(this) || mCtp.needUpdate(this)) {
			finish();
			return;
		}
        imageHeight = Tools.getScreenHeight(this);
		// get attachments
        new Thread(new Runnable () {
			@Override
			public void run() {
				// load bitmaps
				for (int i = 0; i < mCtp.getNbImg(); i++) {
					// Images are read by indexed name from 0 to getNbImg() - 1. A file that does
					// not load is skipped and leaves no gap in the container.
					BitmapDrawable bitmap = ImageLoader.loadBitmapFromFile(CardActivity.this, "CTP_image"+i);
	                if (bitmap != null) {
	                	addImage (bitmap);
	                }
				}
			}}).start ();
		// stats
		StatManager.sendXiti (this, "mon_quatarel", "simulation_remboursements::CarteDetail");
    }
    
    /*----------------------- main buttons ------------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
  	  // Inflate the menu; this adds items to the action bar if it is present.
  	  MenuInflater inflater = getMenuInflater();
  	  inflater.inflate(R.menu.menu_ctp, menu);
  	  return true;
    }
    /*----------------------- special action bar ------------------------------- */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
  	    switch (item.getItemId()) {
  	          case R.id.menu_mail:
    				// Unlike the account screen, this subject carries no member name.
    				if (!mCtp.needUpdate(CardActivity.this)) {
    					List<String> attachments = mCtp.getAttachmentImages();
    					String emailSubject = getString(R.string.card_mail_subject);
    					String emailText = getString(R.string.card_mail_content);
    					Tools.email(CardActivity.this, emailSubject, emailText, attachments);
    				}
    					
  	              break;

  	          default:
  	              break;
  	    }
  	    return super.onOptionsItemSelected(item);
     }	

	
    // --------------------------------------------------------------------
    private void addImage (final BitmapDrawable image) {    	
        // Views may only be touched on the UI thread, so the loader thread posts the work here.
        runOnUiThread(new Runnable() {
            public void run() {
                ImageView imageView=new ImageView(CardActivity.this);
                // The width keeps the aspect ratio at screen height. An image 600 wide and 960
                // high on a 1920-pixel screen gives a ratio of 2.0 and a width of 1200.
                double ratio = ((double)imageHeight)/image.getIntrinsicHeight();
                int imageWidth = (int)(image.getIntrinsicWidth()*ratio);
                container.addView(imageView);
                imageView.setImageDrawable(image);
                image.setBounds(0, 0, imageWidth, imageHeight);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
            }
        });
    }
}
