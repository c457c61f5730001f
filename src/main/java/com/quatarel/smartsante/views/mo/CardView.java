/*
 * Shows the member's card as a row of images and lets the user open it full screen or mail it.
 * Online, setView asks GetInfosLastCTP for the card info, and onCallSuccess parses it into
 * mCtpInfo. If an update is needed and the user agrees, onGetImage receives the images one at a
 * time through GetCTPadh, saves each one and asks for the next. Otherwise ImageLoader reads the
 * saved files in turn through onImageDiskLoad, and a failed read makes onImageDiskLoadFail clear
 * everything and fetch again. imageIndex drives both chains, and the first image shown fixes
 * imageHeight for the rest.
 */
package com.quatarel.smartsante.views.mo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.monEspace.CardActivity;
import com.quatarel.smartsante.manager.PermissionsManager;
import com.quatarel.smartsante.model.pojo.CtpInfo;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.CardService;
import com.quatarel.smartsante.model.service.ICardService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.ImageLoader;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

import java.util.List;

public class CardView extends FontHelper implements TabViewController, IServiceCall, ICardService,
		ImageLoader.IImageLoader, View.OnClickListener {

	/**
	 * Must be set through setUser before setView or onImageDiskLoadFail, since both build their
	 * request from it.
	 */
	User user;

	public CtpInfo mCtpInfo;
	LinearLayout imageContainer;
	/**
	 * Height in pixels shared by every image in the row; 0 means not yet fixed, and the next
	 * addImage derives it.
	 */
	int imageHeight;

	/**
	 * Index of the image being fetched or read; it also names the saved file, CTP_image followed
	 * by the index.
	 */
	int imageIndex;

	public CardView(Activity activity) {
		super(activity);
	}

	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), false, false, false);

		ScrollView scroll = (ScrollView) mActivity.findViewById(R.id.content);
		// The card uses alternate_content, so content left in the scroll area by another tab is
		// emptied.
		scroll.removeAllViews();

		LinearLayout view = (LinearLayout) mActivity.findViewById(R.id.alternate_content);
		view.removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.content_card, view);

		imageContainer = (LinearLayout) mActivity.findViewById(R.id.image_container);
		imageHeight = 0;
		// A fresh CtpInfo replaces any left from an earlier visit; offline with nothing loaded,
		// the tab stays empty.
		mCtpInfo = new CtpInfo();
		mActivity.findViewById(R.id.rotate_phone).setOnClickListener(this);

		if (Tools.isConnected(mActivity)) {
			new AsyncService(mActivity, true, 0, "GetInfosLastCTP", user.getRequest(), this).execute();
		} else if (mCtpInfo.load(mActivity)) {
			imageIndex = 0;
			new ImageLoader(mActivity, "CTP_image" + imageIndex, this).execute();
		}

		StatManager.sendStat("Mon Quatarel", null, "Carte", "Carte");
		StatManager.sendXiti(mActivity, "mon_quatarel", "Carte");
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void unsetView() {
		LinearLayout view = (LinearLayout) mActivity.findViewById(R.id.alternate_content);
		view.removeAllViews();
	}

	@Override
	public void destroyView() {
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void onCallSuccess(WSResponse response) {
		if (response.isSuccess()) {
			mCtpInfo = new CtpInfo();
			mCtpInfo.fromXml(response);
			Log.d("CardView", "CTP nbImage = " + mCtpInfo.getNbImg());
			imageIndex = 0;
			// When an update is needed, the user confirms before any image is downloaded;
			// otherwise saved files are read from index 0.
			if (mCtpInfo.needUpdate(mActivity)) {
				Tools.getAlertDialog(mActivity).setMessage(R.string.card_download_warning)
						.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						new CardService(CardView.this.mActivity, true, 0, "GetCTPadh", mCtpInfo.getRequest(user, imageIndex), CardView.this)
								.execute();

					}

				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCtpInfo = new CtpInfo();
					}

				}).show();
			} else {
				new ImageLoader(mActivity, "CTP_image" + imageIndex, this).execute();
			}

		} else {
			Toast.makeText(mActivity, response.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCallFail() {
		Toast.makeText(mActivity, mActivity.getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onGetImage(BitmapDrawable image) {
		if (image != null) {
			ImageLoader.saveBitmapInFile(mActivity, "CTP_image" + imageIndex, image);
			// Downloads run one at a time: with 3 images, indices 0 and 1 request the next, and
			// index 2 saves mCtpInfo. A null image stops the chain without saving.
			if (imageIndex < mCtpInfo.getNbImg() - 1) {
				imageIndex++;
				new CardService(mActivity, true, 0, "GetCTPadh", mCtpInfo.getRequest(user, imageIndex), this).execute();
			} else {
				mCtpInfo.save(mActivity);
			}
			addImage(image);
		}
	}

	private void addImage(BitmapDrawable image) {
		ImageView imageView = new ImageView(mActivity);
		// With a 1080-pixel screen and a first image of 540x340, the ratio is 2.0 and imageHeight
		// becomes 680. A later 400x340 image then gets ratio 680/340 = 2.0 and a width of 800.
		if (imageHeight == 0) {
			double width = image.getIntrinsicWidth();
			double height = image.getIntrinsicHeight();
			double screenWidth = Tools.getScreenWidth(mActivity);
			double ratio = screenWidth / width;
			imageHeight = (int) (ratio * height);
		}
		double ratio = (double) imageHeight / (double) image.getIntrinsicHeight();
		int imageWidth = (int) (ratio * (double) image.getIntrinsicWidth());
		imageContainer.addView(imageView);
		imageView.setImageDrawable(image);
		image.setBounds(0, 0, imageWidth, imageHeight);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
	}

	@Override
	public void onImageFail() {
	}

	@Override
	public void onImageDiskLoad(BitmapDrawable drawable) {
		addImage(drawable);
		// Each successful read starts the next one, until the last index is reached.
		if (imageIndex < mCtpInfo.getNbImg() - 1) {
			imageIndex++;
			new ImageLoader(mActivity, "CTP_image" + imageIndex, this).execute();
		} 
	}

	@Override
	public void onImageDiskLoadFail() {
		LinearLayout view = (LinearLayout) mActivity.findViewById(R.id.alternate_content);
		view.removeAllViews();
		LayoutInflater.from(mActivity).inflate(R.layout.content_card, view);

		imageContainer = (LinearLayout) mActivity.findViewById(R.id.image_container);
		imageHeight = 0;
		mCtpInfo = new CtpInfo();
		// Saved info is deleted and fetched again without checking connectivity; the layout and
		// the height are reset first so new images don't join the partial row.
		CtpInfo.delete(mActivity);
		new AsyncService(mActivity, true, 0, "GetInfosLastCTP", user.getRequest(), this).execute();
	}

	@Override
	public void onClick(View v) {
		// Opens the full card only when the held info has at least one image and the storage
		// permission check passes.
		if (mCtpInfo != null && mCtpInfo.getNbImg() > 0) {
			if (PermissionsManager.checkExternalStoragePermission(mActivity, false)) {
				mActivity.startActivity(new Intent(mActivity, CardActivity.class));
			}
		}

	}

	@Override
	public void onMenu() {
		// Mails the saved images only when the held info needs no update; the subject adds the
		// member's first and last name.
		if (!mCtpInfo.needUpdate(mActivity)) {
			List<String> files = mCtpInfo.getAttachmentImages();
			String subject = mActivity.getString(R.string.card_mail_subject) + " " + mCtpInfo.getMemberFirstname() + " " + mCtpInfo.getMemberLastname();
			Tools.email(mActivity, subject, mActivity.getString(R.string.card_mail_content), files);
		}
	}

}
