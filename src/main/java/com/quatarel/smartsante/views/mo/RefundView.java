/*
 * Lists the member's refund payments grouped by month, each line opening a detail screen. The
 * first setView calls Liste_Rbts; on success the response is parsed into refund and drawn. Later
 * setView calls redraw from refund without a new request, until destroyView clears it.
 * displayRefunds walks the payments, writes a month header whenever the month changes and closes
 * each group with a table bottom.
 */
package com.quatarel.smartsante.views.mo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.monEspace.PaymentActivity;
import com.quatarel.smartsante.model.pojo.Refund;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;

public class RefundView extends FontHelper implements TabViewController {

	LayoutInflater mInflater;

	User user;

	/**
	 * Payments parsed from the last successful call; null means the next setView must ask the
	 * service.
	 */
	Refund refund;

	public RefundView(Activity activity) {
		super(activity);
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void setView() {
		LayoutAdapter.changeHeaderLayout(mActivity.findViewById(R.id.main_view), true, true, true);
		LayoutAdapter.setSection(mActivity.findViewById(R.id.main_view), null, mActivity.getString(R.string.section_refund));
		if (refund != null) {
			ScrollView view = (ScrollView) mActivity.findViewById(R.id.content);
			view.removeAllViews();
			mInflater.inflate(R.layout.content_refund, view);
			displayRefunds();
		} else {
			// The previous tab's content goes first, so a failed call, or a response that is not a
			// success, leaves the section empty under the error that AsyncService shows.
			((ScrollView) mActivity.findViewById(R.id.content)).removeAllViews();
			new AsyncService(mActivity, true, 0, "Liste_Rbts", user.getRequest(), new IServiceCall() {
				@Override
				public void onCallSuccess(WSResponse response) {
					if (response.isSuccess()) {
						ScrollView view = (ScrollView) mActivity.findViewById(R.id.content);
						view.removeAllViews();
						mInflater.inflate(R.layout.content_refund, view);
						refund = new Refund();
						refund.fromXml(response);
						displayRefunds();
					}
				}

				@Override
				public void onCallFail() {
				}
			}).execute();
		}

		StatManager.sendStat("Mon Quatarel", null, "Remboursement liste", "Suivi de remboursement");
		StatManager.sendXiti(mActivity, "mon_quatarel", "mes_remboursements");
	}

	private void displayRefunds() {
		LinearLayout view = (LinearLayout) mActivity.findViewById(R.id.refunds);
		// month starts at -1, so the first payment always opens a header when no real month value
		// equals -1.
		int month = -1;
		boolean added = false;
		for (final Refund.Payment p : refund.getPayments()) {
			// Payments with months 3, 3, 2 give header 3, two lines, bottom, header 2, one line,
			// bottom. Grouping follows the order of getPayments, so a month that appears again
			// later gets a second header.
			if (month != p.getDateMonth()) {
				if (added) {
					View bottomView = mInflater.inflate(R.layout.table_bottom, null);
					view.addView(bottomView);
				}
				displayRefundHeader(p.getDateMonthStr(), view);
				month = p.getDateMonth();
			}
			displayPayment(p, view);
			added = true;
		}
		// The last group is closed here; with no payments, no table is drawn and the no_refund
		// message is shown instead.
		if (added) {
			View bottomView = mInflater.inflate(R.layout.table_bottom, null);
			view.addView(bottomView);
		} else {
			mActivity.findViewById(R.id.no_refund).setVisibility(View.VISIBLE);
		}
	}

	private void displayRefundHeader(String month, LinearLayout mainView) {
		// Headers and lines fill the width and take their own height.
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View monthView = mInflater.inflate(R.layout.refund_month, null);
		TextView monthStr = (TextView) monthView.findViewById(R.id.month_id);
		monthStr.setText(month);
		monthStr.setTypeface(Constant.APP_TITLE_FONT);
		mainView.addView(monthView, params);
	}

	private void displayPayment(final Refund.Payment p, LinearLayout mainView) {
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View paymentView = mInflater.inflate(R.layout.refund_line, null);
		paymentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen payment reaches PaymentActivity through its static field rather than
				// the Intent, and is set just before the start.
				PaymentActivity.payment = p;
				mActivity.startActivity(new Intent(mActivity, PaymentActivity.class));
			}
		});
		TextView dateTV = (TextView) paymentView.findViewById(R.id.date);
		TextView amountTV = (TextView) paymentView.findViewById(R.id.amount);
		TextView paymentTV = (TextView) paymentView.findViewById(R.id.payment);
		dateTV.setText(p.getDate());
		dateTV.setTypeface(Constant.APP_FONT);
		// The amount is shown followed by a space and the euro sign.
		amountTV.setText(p.getAmount() + " \u20ac");
		amountTV.setTypeface(Constant.APP_FONT);
		paymentTV.setText(p.getMode());
		paymentTV.setTypeface(Constant.APP_FONT);
		mainView.addView(paymentView, params);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void unsetView() {

	}

	@Override
	public void destroyView() {
		// Dropping the cached list makes the next setView fetch refunds again.
		refund = null;
	}

	@Override
	public void onMenu() {

	}
}
