/*
 * Fetches an image from the web service in the background, following the same flow as a generic
 * call: optional progress dialog, connectivity check, WService.callImage, then an ICardService
 * callback on the main thread. With no connectivity the user sees a toast and no callback runs. If
 * the call throws, onImageFail runs and no toast is shown.
 */
package com.quatarel.smartsante.model.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.service.pojo.WSImage;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.utils.Tools;

public class CardService extends AsyncTask<Void, Void, Boolean> {
	ProgressDialog dialog;
	boolean networkAvailable;
	WSImage response;
	ICardService callback = null;
	Context context;
	String methodName;
	WSRequest request;
	boolean showDialog;
	int messageResourceId = 0;

	public CardService(Context context, boolean showDialog,
			int messageResourceId, String methodName, WSRequest request,
			ICardService callback) {
		this.context = context;
		this.showDialog = showDialog;
		this.messageResourceId = messageResourceId;
		this.methodName = methodName;
		this.request = request;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		String message = context
				.getString(messageResourceId == 0 ? R.string.loading
						: messageResourceId);
		if (showDialog) {
			dialog = new ProgressDialog(context,	R.style.Theme_ExitDialog);			
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		networkAvailable = Tools.isConnected(context);
		if (!networkAvailable)
			return false;
		else {
			try {
				response = WService.getInstance().callImage(methodName, request);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!networkAvailable)
			Toast.makeText(context, context.getString(R.string.error_no_network),
					Toast.LENGTH_LONG).show();
		else {
			if (callback != null)
				if (result)
					callback.onGetImage(response.getImage());
				else
					callback.onImageFail();
		}
		
		// The dialog is dismissed after the callback has run, and only if showDialog caused one to
		// be created.
		if (showDialog)
			dialog.dismiss();
		
	}

}
