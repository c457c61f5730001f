/*
 * Builds the emergency-numbers screen. It sets up the shared screen_main frame in the red style,
 * inflates content_emergency into the scroll area, then walks the rows inside R.id.numbers to set
 * the app font and attach click handlers, and finally sends two statistics events. Rows whose id
 * is assistance, drugs, drugstore or poison open EmergencyDetailActivity with that id as the
 * extra. Every other row is handled by this activity's onClick, which reads the row's text views
 * and hands them to Tools.launchCall.
 */
package com.quatarel.smartsante.activity.urgence;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseHomeActivity;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class EmergencyActivity extends BaseHomeActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the tapped row's view id is sent; EmergencyDetailActivity reads
     * it back with the same key.
     */
    public static String EXTRA_DETAIL = "EXTRA_DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.RED, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_emergency));

        ScrollView view = (ScrollView) findViewById(R.id.content);
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_emergency, null));

        // Runs only after addView, because setText finds R.id.numbers through the activity's view
        // tree and the inflated views are not reachable before they are attached; if the lookup
        // returns null, no row gets a font or a handler.
        setText();
        StatManager.sendStat("Numéro d'urgence");
        StatManager.sendXiti(this, "urgence", "UrgenceHome");
    }

    private void setText() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.numbers);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Only RelativeLayout rows are touched; any other child of the numbers container
                // keeps its font and gets no click handler.
                if (layout.getChildAt(i) instanceof RelativeLayout) {
                    RelativeLayout childLayout = (RelativeLayout) layout.getChildAt(i);
                    for (int j = 0; j < childLayout.getChildCount(); j++) {
                        if (childLayout.getChildAt(j) instanceof TextView) {
                            TextView tv = (TextView) childLayout.getChildAt(j);
                            tv.setTypeface(Constant.APP_FONT);
                        }
                    }
                    switch (childLayout.getId()) {
                        case R.id.assistance:
                        case R.id.drugs:
                        case R.id.drugstore:
                        case R.id.poison:
                            childLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row's own id becomes the detail selector; for example,
                                    // tapping the drugstore row sends R.id.drugstore.
                                    startDetail(v.getId());
                                }
                            });
                            break;
                        default:
                            childLayout.setOnClickListener(this);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) v;
            int size = layout.getChildCount();
            // Row layout rule: child 1 must be a TextView holding the number, or the tap does
            // nothing. An optional TextView at child 2 supplies the message, which stays empty
            // when the row has only two children.
            if (size >= 2 && layout.getChildAt(1) instanceof TextView) {
                String number = ((TextView) layout.getChildAt(1)).getText().toString();
                String message = "";

                if (size >= 3 && layout.getChildAt(2) instanceof TextView) {
                    TextView warningTV = (TextView) layout.getChildAt(2);
                    message = warningTV.getText().toString();
                }
                Tools.launchCall(this, number, message);
            }
        }
    }

    private void startDetail(int detailExtra) {
        Intent intent = new Intent(this, EmergencyDetailActivity.class);
        intent.putExtra(EXTRA_DETAIL, detailExtra);
        startActivity(intent);
    }
}
