/*
 * Runs one web-service call off the main thread and reports the outcome. onPreExecute may show a
 * non-cancelable progress dialog. doInBackground checks connectivity and calls WService by method
 * name. onPostExecute dismisses the dialog, shows a toast on failure and invokes the IServiceCall
 * callback. The fields set in the background (networkAvailable, response, alternateMessage) are
 * read in onPostExecute, which AsyncTask runs after doInBackground returns.
 */
package com.quatarel.smartsante.model.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.model.service.pojo.WSRequest;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Tools;

public class AsyncService extends AsyncTask<Void, Void, Boolean> {
	ProgressDialog dialog;
	boolean networkAvailable;
	WSResponse response;
	IServiceCall callback = null;
	Context context;
	String methodName;
	WSRequest request;
	boolean showDialog;
	int messageResourceId = 0;
	boolean displayError = true;
	// set when the call itself failed: the generic error is shown instead of the no-network one
	boolean alternateMessage = false;

	public AsyncService(Context context, boolean showDialog,
			int messageResourceId, String methodName, WSRequest request,
			IServiceCall callback, boolean displayError) {
		this.context = context;
		this.showDialog = showDialog;
		this.messageResourceId = messageResourceId;
		this.methodName = methodName;
		this.request = request;
		this.callback = callback;
		this.displayError = displayError;
	}

	public AsyncService(Context context, boolean showDialog,
			int messageResourceId, String methodName, WSRequest request,
			IServiceCall callback) {
		this(context, showDialog, messageResourceId, methodName, request,
				callback, true);
	}

	@Override
	protected void onPreExecute() {
		// A resource id of 0 means none was given, so the default loading text is used.
		String message = context
				.getString(messageResourceId == 0 ? R.string.loading
						: messageResourceId);
		if (showDialog) {
			try {
				dialog = new ProgressDialog(context,
						R.style.Theme_ExitDialog);
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		networkAvailable = Tools.isConnected(context);
		if (!networkAvailable)
			return false;
		else {
			try {
				
				response = WService.getInstance().call(methodName, request);
			} catch (Exception e) {
				alternateMessage = true;
				return false;
			}

			return true;
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		if (dialog != null)
			dialog.dismiss();
		
		// With no network only the toast appears, and the callback is not called at all.
		if (!networkAvailable)
			Toast.makeText(context, context.getString(R.string.error_no_network),
					Toast.LENGTH_LONG).show();
		else {

			if (callback != null) {
				if (result) {

					// A reply that reports failure with a non-empty message is shown as a toast,
					// but onCallSuccess still receives it, so callers must check isSuccess
					// themselves.
					if (!response.isSuccess()
							&& !response.getErrorMessage().equals("")) {
						Log.i("QUATAREL",
								"error result.isSuccess() : "
										+ response.getErrorMessage());
						Toast.makeText(context,
								response.getErrorMessage(),
								Toast.LENGTH_LONG).show();
					}

					callback.onCallSuccess(response);
				} else {
					// displayError only silences the toast, and onCallFail runs either way.
					if (displayError) {
						Log.i("QUATAREL",
								"error result.FAIL() : "
										+ context
										.getString(alternateMessage ? R.string.error_generic
												: R.string.error_no_network));
						Toast.makeText(
								context,
								context.getString(alternateMessage ? R.string.error_generic
										: R.string.error_no_network),
										Toast.LENGTH_LONG).show();
					}
					callback.onCallFail();
				}
			}
		}
	}
}
