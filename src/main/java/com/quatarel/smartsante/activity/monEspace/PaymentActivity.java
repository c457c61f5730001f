/*
 * Shows one refund payment: its mode, amount and total, followed by a table of its detail lines
 * grouped by date. The payment comes from the static field, which the screen that starts this
 * activity must set beforehand. onCreate fills the header fields, and displayPayments then builds
 * the table from payment's details. It uses displayPaymentHeader when a date group starts and
 * displayPaymentDetail for each line. setTextView is the shared helper that fills and styles a
 * text view, either in the activity layout or in an inflated row.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Refund;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class PaymentActivity extends BaseActivity {
    /**
     * Access the content_payment screen
     * Display details for the current payment
     */

    LayoutInflater mInflater;
    /**
     * Passed in by the calling screen instead of through the Intent. onCreate dereferences it with
     * no null check, so it must be set before this activity starts.
     */
    public static Refund.Payment payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        mInflater = LayoutInflater.from(this);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.mo_title_refund));
        LayoutAdapter.setSection(findViewById(R.id.main_view), getString(R.string.refunds), payment.getDateTitle());
        ScrollView view = (ScrollView) findViewById(R.id.content);
        mInflater.inflate(R.layout.content_payment, view);

        setTextView(R.id.payment_mode, payment.getMode(), null);
        // Amounts are shown exactly as the model returns them, with a euro sign appended.
        setTextView(R.id.payment_amount, payment.getAmount() + " \u20ac", null);
        setTextView(R.id.payment_total, getString(R.string.total), null);
        displayPayments();

        //Stats
        StatManager.sendStat("Mon Quatarel", null, "Remboursement détail", "Suivi de remboursement");
        StatManager.sendXiti(this, "mon_quatarel", "mes_remboursements::RefundDetail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference once the screen closes; an instance recreated after a
        // configuration change still reads it.
        if (isFinishing()) payment = null;
    }

    /**
     * Looks the view up in mainView when one is given, for inflated rows, and otherwise in the
     * activity layout. A missing id is skipped silently. Null or empty content keeps the layout's
     * existing text but still applies the app font.
     */
    private void setTextView(int id, String content, View mainView) {
        TextView tv;
        if (mainView != null) {
            tv = (TextView) mainView.findViewById(id);
        } else {
            tv = (TextView) findViewById(id);
        }
        if (tv != null) {
            if (content != null && !content.equals("")) {
                tv.setText(content);
            }
            tv.setTypeface(Constant.APP_FONT);
        }
    }

    /**
     * The method that display Payments
     */
    private void displayPayments() {
        // Details are grouped by consecutive runs of the same date, compared without regard to
        // case. For example, dates A, A, B give a header for A, two rows, a table bottom, a header
        // for B, one row and a closing bottom. A date that comes back after another date starts a
        // new group.
        LinearLayout view = (LinearLayout) findViewById(R.id.payments);

        String date = "";

        boolean added = false;

        for (Refund.Payment.PaymentDetail p : payment.getDetails()) {
            if (!date.equalsIgnoreCase(p.getDate())) {
                if (added) {
                    View bottomView = mInflater.inflate(R.layout.table_bottom, null);
                    view.addView(bottomView);
                }
                // The group header shows the beneficiary of the first detail in the run only.
                displayPaymentHeader(p.getDate(), p.getBeneficiary(), view);
                date = p.getDate();
            }
            displayPaymentDetail(p, view);
            added = true;
        }

        // Closes the last group. An empty detail list adds nothing, not even a bottom.
        if (added) {
            View bottomView = mInflater.inflate(R.layout.table_bottom, null);
            view.addView(bottomView);
        }

    }

    private void displayPaymentHeader(String date, String name, LinearLayout mainView) {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View headerView = mInflater.inflate(R.layout.payment_header, null);
        TextView titleTV = (TextView) headerView.findViewById(R.id.payment_title);
        titleTV.setText(date + " " + name);
        titleTV.setTypeface(Constant.APP_TITLE_FONT);
        // Null content leaves the column labels from the header layout in place and only sets
        // their font.
        setTextView(R.id.detail_act, null, headerView);
        setTextView(R.id.detail_expense, null, headerView);
        setTextView(R.id.detail_ro, null, headerView);
        setTextView(R.id.detail_mu, null, headerView);
        mainView.addView(headerView, params);
    }

    private void displayPaymentDetail(Refund.Payment.PaymentDetail p, LinearLayout mainView) {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View paymentView = mInflater.inflate(R.layout.payment_line, null);
        // Each row fills the same four column ids as its header, so the columns line up.
        setTextView(R.id.detail_act, p.getAct(), paymentView);
        setTextView(R.id.detail_expense, p.getDep() + " \u20ac", paymentView);
        setTextView(R.id.detail_ro, p.getRo() + " \u20ac", paymentView);
        setTextView(R.id.detail_mu, p.getRc() + " \u20ac", paymentView);
        mainView.addView(paymentView, params);
    }

}
