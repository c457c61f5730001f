/*
 * Shows the titles of one warranty risk as a clickable table under the contract number and
 * warranty label. The data comes from static fields: risk is read here, and the contract and label
 * are read from WarrantyHeaderActivity, so the screens before this one must set them.
 * displayRiskDetail() picks a background for each row by its position and puts a separator between
 * rows. Its overload inflates each row and makes it open WarrantyDetailActivity for its title.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.WarrantyDetail;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class RiskActivity extends BaseActivity {
    /**
     * Access the content_warranty_header screen
     * display to the user a detail of a risk proposed by the implemented contract and warranty
     */

    public static WarrantyDetail.Risk risk;
    LinearLayout warranties;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.mo_title_warranty));
        // Reads the static risk with no null check, so the calling screen must assign it before
        // this activity starts.
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, risk.getLabel());

        ScrollView view = (ScrollView) findViewById(R.id.content);
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_warranty_header, null));

        warranties = (LinearLayout) findViewById(R.id.warranty_lines);
        TextView contractView = (TextView) view.findViewById(R.id.warranty_contract);
        // Contract and warranty label come from WarrantyHeaderActivity's statics, which must still
        // be set when this screen opens.
        contractView.setText(WarrantyHeaderActivity.contract.getNumber());
        TextView warrantyView = (TextView) view.findViewById(R.id.warranty_warranty);
        warrantyView.setText(WarrantyHeaderActivity.warrantyLabel);

        displayRiskDetail();

        //Apply the font to all App Quatarel
        int appFontIds[] = { R.id.warranty_contract, R.id.warranty_warranty, R.id.warranty_desc, R.id.contract_desc };
        FontHelper fonthelper = new FontHelper(this);
        fonthelper.initFonts(appFontIds, null);
        //Stats
        StatManager.sendStat("Mon Quatarel", null, "Mes garanties risques liste", "Mes garanties");
        StatManager.sendXiti(this, "mon_quatarel", "mes_garanties::WarrantyRisk");
    }

    /**
     * The method prepare the risk details
     * What style and information to display
     */
    private void displayRiskDetail() {
        int index = 0;
        for (final WarrantyDetail.Risk.Title t : risk.getTitles()) {
            int resid;

            // The first row gets the top shape, the last row gets the bottom shape and the rows in
            // between get the cell shape. With three titles that gives top, cell, bottom. The
            // first check wins, so a single title gets only the top shape, and two titles get top
            // then bottom.
            if (index == 0) {
                resid = R.drawable.table_top;
            } else if (index >= risk.getTitles().size() - 1) {
                resid = R.drawable.table_bottom;
            } else {
                resid = R.drawable.table_cell;
            }

            displayRiskDetail(t, resid);

            index++;
            // The index is incremented before this check, so separators go between rows and none
            // follows the last row.
            if (index < risk.getTitles().size()) {
                warranties.addView(LayoutInflater.from(this).inflate(R.layout.table_separator, null));
            }
        }
    }

    /**
     * The method display the risk detail
     * @param t
     * @param backgroundResource
     */
    private void displayRiskDetail(final WarrantyDetail.Risk.Title t, int backgroundResource) {
        TextView riskView = (TextView) LayoutInflater.from(this).inflate(R.layout.warranty_header, null);
        riskView.setText(t.getLabel());
        riskView.setTypeface(Constant.APP_FONT);
        riskView.setBackgroundResource(backgroundResource);
        // Padding is in pixels, so it looks different on screens of different density.
        riskView.setPadding(20, 20, 20, 20);
        riskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is handed over through a static field and not through the Intent, so
                // it is assigned right before the activity starts.
                WarrantyDetailActivity.title = t;
                startActivity(new Intent(RiskActivity.this, WarrantyDetailActivity.class));
            }
        });
        warranties.addView(riskView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference once the screen closes; an instance recreated after a
        // configuration change still reads it.
        if (isFinishing()) risk = null;
    }
}
