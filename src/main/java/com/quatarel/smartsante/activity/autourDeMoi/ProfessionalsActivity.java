/*
 * Shows the healthcare professions read from a string array resource and opens a location search
 * for the one tapped. Each entry is "code,label"; only entries with at least two comma-separated
 * parts are listed, by label. The click handler walks the array again to turn the list position
 * back into an entry, then passes the code and label to LocationResultActivity with the HEALTHCARE
 * search type.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class ProfessionalsActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    /**
     * Raw "code,label" entries, kept so onItemClick can map a clicked position back to its code.
     */
    String[] mProfessionals;
    LinearLayout mLayout;
    final String mSeparator = ",";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, true, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_am_hc_pro));

        // Stats are sent after the list is built, once per creation of the activity.
        loadHealthcarePros();

        StatManager.sendStat("Autour de moi", null, null, "PS type Liste");
        StatManager.sendXiti(this, "autour_de_moi", "Category");
    }

    private void loadHealthcarePros()
    {
        ListView listview = (ListView) findViewById(R.id.content);
        listview.setDivider(getResources().getDrawable(R.drawable.table_separator));

        mProfessionals = getResources().getStringArray(R.array.professionals);
        // Create adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.ds_textview)
        {
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView tv;
                // A recycled row is reused as-is; the layout's root is itself the TextView, so no
                // holder is needed.
                if (convertView == null)
                {
                    // if it's not recycled, inflate it from xml
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ds_textview, parent, false);
                    tv = (TextView) convertView;
                } else
                {
                    tv = (TextView) convertView;
                }
                String item = getItem(position);
                tv.setText(item);

                // setPadding takes raw pixels, so this padding does not scale with screen density.
                tv.setPadding(10, 10, 10, 10);
                return convertView;
            }
        };
        listview.setAdapter(adapter);

        // for each pro
        String[] pro;
        for (String entry : mProfessionals)
        {
            // Example: "12,Dentist" splits into ["12", "Dentist"] and lists "Dentist". An entry
            // with no comma gives one part and is skipped, and any third field is ignored.
            pro = entry.split(mSeparator);
            if (pro == null || pro.length < 2)
            {
                continue;
            }
            adapter.add(pro[1]);
        }
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, LocationResultActivity.class);
        intent.putExtra("EXTRA_TYPE", (Parcelable) ILocationResult.LocSearchType.HEALTHCARE);

        // The click position counts only the entries shown, those with a comma. pro[0] must be a
        // decimal integer, or Integer.parseInt throws NumberFormatException.
        String[] pro = null;
        // Example: for entries "1,Doctor", "Bad" and "3,Nurse", position 1 counts "1,Doctor" as 0,
        // skips "Bad", counts "3,Nurse" as 1 and stops there, so the code sent is 3.
        for (int i = 0, shown = -1; shown < position; i++)
        {
            pro = mProfessionals[i].split(mSeparator);
            if (pro.length >= 2)
                shown++;
        }
        // The code goes into the intent as an int and the label as a String, next to the
        // HEALTHCARE search type set above.
        intent.putExtra("EXTRA_PRO_CODE", Integer.parseInt(pro[0]));
        intent.putExtra("EXTRA_PRO_LABEL", pro[1]);
        startActivity(intent);
    }
}
