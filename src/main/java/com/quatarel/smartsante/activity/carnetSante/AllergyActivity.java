/*
 * Shows a form that adds a new allergy or edits an existing one. The allergy being edited is
 * passed in through the static field allergy, which the caller sets before starting the screen
 * with EXTRA_MODIFY; in add mode onCreate replaces it with a fresh Allergy. Saving validates both
 * text fields and writes them into that object. When adding, it also attaches the allergy to
 * ProfilActivity.currentProfil, and it then persists profiles through HealthItemFactory. The
 * delete confirmation removes the allergy from that same profile and saves.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.Allergy;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.FormValidator;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class AllergyActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    public static final String EXTRA_MODIFY = "EXTRA_MODIFY";
    private boolean addingAllergy = true;

    /**
     * Shared with the caller; in modify mode it must already hold the allergy to edit, because
     * onCreate reads its name and description without creating one.
     */
    public static Allergy allergy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        // Set before anything else, so the caller receives RESULT_OK however the screen closes,
        // including through the back button.
        setResult(Activity.RESULT_OK);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE,findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view),false,false,false);
        LayoutAdapter.setTitle(findViewById(R.id.main_view),getString(R.string.section_cs_allergy));

        ScrollView scrollView = (ScrollView) findViewById(R.id.content);
        scrollView.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.content_allergy_add, scrollView);

        // Only the presence of the extra matters; its value is never read.
        addingAllergy = !getIntent().hasExtra(EXTRA_MODIFY);

        if (addingAllergy) {
            allergy = new Allergy();
        }
        else {
            Tools.setText(this, R.id.allergy_name, allergy.getName(), Constant.APP_FONT);
            Tools.setText(this, R.id.allergy_description, allergy.getDescription(), Constant.APP_FONT);
            findViewById(R.id.del_button).setVisibility(View.VISIBLE);
            findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.getDeleteConfirmDialog(AllergyActivity.this, AllergyActivity.this).show();
                }
            });
        }

        findViewById(R.id.add_button).setOnClickListener(this);

        StatManager.sendXiti(this, "carnet_de_sante", "alllergyList");
    }

    @Override
    public void onClick(View v) {
        // Name and description are both required; && short-circuits, so the description is
        // validated only once the name passes.
        if (FormValidator.validateText(this,R.id.allergy_name) && FormValidator.validateText(this,R.id.allergy_description)) {
            allergy.setName(Tools.getText(this, R.id.allergy_name));
            allergy.setDescription(Tools.getText(this, R.id.allergy_description));
            if (addingAllergy) {
                // In modify mode the object is already in the profile and was just edited in
                // place, so saving is all that remains.
                ProfilActivity.currentProfil.addAllergy(allergy);
            }
            HealthItemFactory.getInstance().save(this,ItemType.PROFIL);

            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProfilActivity.currentProfil.removeAllergy(allergy);
        HealthItemFactory.getInstance().save(this,ItemType.PROFIL);

        finish();
    }
}
