/*
 * Shows the detail page for one emergency category, chosen by the view id that EmergencyActivity
 * passes in EXTRA_DETAIL. onCreate reads that id into mDetail, picks a title and a content layout
 * from it, and inflates the layout into the scroll area. It then sets fonts and tap handlers on
 * the rows and sends statistics. getLayoutId has a side effect the statistics depend on: it fills
 * event and xitiEvent, so it has to run before the two StatManager calls.
 */
package com.quatarel.smartsante.activity.urgence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class EmergencyDetailActivity extends BaseActivity implements View.OnClickListener {

    int mDetail;
    /**
     * Statistic labels, null until getLayoutId sets them for the current category.
     */
    String event;
    String xitiEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main);
        // A missing extra gives 0, which matches none of the four ids, so the title, layout and
        // statistics all fall back to the poison entry.
        mDetail = getIntent().getIntExtra(EmergencyActivity.EXTRA_DETAIL, 0);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.RED, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), false, false, true);
        String title = getTitle(mDetail);
        LayoutAdapter.setTitle(findViewById(R.id.main_view), title);

        ScrollView view = (ScrollView) findViewById(R.id.content);
        int layoutId = getLayoutId(mDetail);
        view.addView(LayoutInflater.from(this).inflate(layoutId, null));

        setText();
        // event and xitiEvent are read here, so moving this above getLayoutId would send null
        // labels.
        StatManager.sendStat(event);
        StatManager.sendXiti(this, "urgence", xitiEvent);
    }

    /**
     * Maps the category id to its content layout and stores the matching pair of statistic labels;
     * unknown ids, including 0, take the same values as R.id.poison.
     */
    private int getLayoutId(int detail) {
        int layoutId = R.layout.content_poison;
        switch (detail) {
            case R.id.assistance:
                layoutId = R.layout.content_assistance;
                event = "Quatarel Assistance";
                xitiEvent = "Assistance";
                break;
            case R.id.drugs:
                layoutId = R.layout.content_drugs;
                event = "Drogues Alcool Tabac";
                xitiEvent = "Drugs";
                break;
            case R.id.drugstore:
                layoutId = R.layout.content_drugstore;
                event = "Pharmacies de garde";
                xitiEvent = "Pharmacies";
                break;
            case R.id.poison:
                layoutId = R.layout.content_poison;
                event = "Centres Antipoison";
                xitiEvent = "Antipoison";
                break;
            default:
                layoutId = R.layout.content_poison;
                event = "Centres Antipoison";
                xitiEvent = "Antipoison";
        }
        return layoutId;
    }

    /**
     * Resolves the title with the same id-to-category mapping and the same poison fallback as
     * getLayoutId.
     */
    private String getTitle(int detail) {
        String result;
        switch (detail) {
            case R.id.assistance:
                result = getString(R.string.ur_title_assistance);
                break;
            case R.id.drugs:
                result = getString(R.string.ur_title_drugs);
                break;
            case R.id.drugstore:
                result = getString(R.string.ur_title_drugstore);
                break;
            case R.id.poison:
                result = getString(R.string.ur_title_poison);
                break;
            default:
                result = getString(R.string.ur_title_poison);
        }
        return result;
    }

    private void setText() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.numbers);
        if (layout != null) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof RelativeLayout) {
                    RelativeLayout childLayout = (RelativeLayout) layout.getChildAt(i);
                    for (int j = 0; j < childLayout.getChildCount(); j++) {
                        if (childLayout.getChildAt(j) instanceof TextView) {
                            TextView tv = (TextView) childLayout.getChildAt(j);
                            tv.setTypeface(Constant.APP_FONT);
                        }
                    }
                    // Unlike the list screen, every RelativeLayout row here goes to this
                    // activity's onClick; no row opens a further page.
                    childLayout.setOnClickListener(this);
                } else if (layout.getChildAt(i) instanceof TextView) {
                    TextView tv = (TextView) layout.getChildAt(i);
                    tv.setTypeface(Constant.APP_FONT);
                }
            }
        }
        // assistance_title is looked up only for the assistance category, and a missing view is
        // ignored.
        if (mDetail == R.id.assistance) {
            TextView title = (TextView) findViewById(R.id.assistance_title);
            if (title != null) {
                title.setTypeface(Constant.APP_TITLE_FONT);
            }
        }

    }

    /**
     * Same row rule as the list screen: child 1 holds the number and an optional child 2 holds the
     * message, and both are passed to Tools.launchCall.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) v;
            int size = layout.getChildCount();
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
}
