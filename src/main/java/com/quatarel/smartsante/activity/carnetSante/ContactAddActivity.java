/*
 * Provides a form to create, edit or import a health contact. The contact arrives through the
 * static mContact, which the caller sets before starting the screen with EXTRA_MODIFY_CONTACT;
 * without that extra a fresh HealthContact is created. Saving validates position, first name and
 * last name, copies every field into mContact and calls copyToDb. It then either adds the contact
 * as a new item or saves the existing contacts, and can also link it to the profile at index
 * EXTRA_PROFIL. Deleting removes the contact and returns RESULT_CANCELED, which ContactActivity
 * reads as a deletion.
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
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.FormValidator;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

public class ContactAddActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    public static final String EXTRA_MODIFY_CONTACT = "EXTRA_MODIFY_CONTACT";
    public static final String EXTRA_IMPORT_CONTACT = "EXTRA_IMPORT_CONTACT";
    public static final String EXTRA_PROFIL = "EXTRA_PROFIL";
    /**
     * Stays true for new and imported contacts; it becomes false only when EXTRA_MODIFY_CONTACT is
     * present without EXTRA_IMPORT_CONTACT.
     */
    private boolean addingContact = true;
    /**
     * Shared with callers; ContactActivity sets it to the contact it shows, so edits made here
     * change that same object.
     */
    public static HealthContact mContact;
    /**
     * Index into getProfils of the profile to link the contact to on save; -1 means no profile.
     */
    private int profilPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE,findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view),false,false,false);

        ScrollView scrollView = (ScrollView) findViewById(R.id.content);
        scrollView.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.content_contact_add, scrollView);

        findViewById(R.id.add_button).setOnClickListener(this);

        profilPosition = getIntent().getIntExtra(EXTRA_PROFIL, -1);

        if (getIntent().hasExtra(EXTRA_MODIFY_CONTACT)) {
            // An imported contact is pre-filled but still added as a new item
            if (!getIntent().hasExtra(EXTRA_IMPORT_CONTACT)) {
                addingContact = false;
            }

            // mContact must be non-null in this branch. The delete button below appears in both
            // edit and import modes.
            Tools.setText(this, R.id.contact_position, mContact.getPosition(), Constant.APP_FONT);
            Tools.setText(this, R.id.contact_firstname, mContact.getFirstname(), Constant.APP_FONT);
            Tools.setText(this, R.id.contact_lastname, mContact.getLastname(), Constant.APP_FONT);
            Tools.setText(this, R.id.contact_phone, mContact.getTelephone(), Constant.APP_FONT);
            Tools.setText(this,R.id.contact_cellphone,mContact.getCellphone(),Constant.APP_FONT);
            Tools.setText(this,R.id.contact_mail,mContact.getEmail(),Constant.APP_FONT);
            Tools.setText(this, R.id.contact_street, mContact.getStreet(), Constant.APP_FONT);
            Tools.setText(this, R.id.contact_postalcode, mContact.getPostalcode(), Constant.APP_FONT);
            Tools.setText(this, R.id.contact_city, mContact.getCity(), Constant.APP_FONT);
            Tools.setText(this,R.id.contact_note,mContact.getNote(),Constant.APP_FONT);


            findViewById(R.id.del_button).setVisibility(View.VISIBLE);
            findViewById(R.id.del_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.getDeleteConfirmDialog(ContactAddActivity.this, ContactAddActivity.this).show();
                }
            });
        }
        else {
            mContact = new HealthContact(this);
        }
        StatManager.sendStat("Carnet de santé", null, "Contacts édition", "Contacts");
        StatManager.sendXiti(this, "carnet_de_sante", "contactAdd");
    }
    private boolean validateForm () {
        // Only position, first name and last name are required, checked in that order with
        // short-circuiting; phone, mail, address and note may stay empty.
        return FormValidator.validateText(this,R.id.contact_position) && FormValidator.validateText(this,R.id.contact_firstname) && FormValidator.validateText(this,R.id.contact_lastname);
    }

    @Override
    public void onClick(View v) {
        if (validateForm()) {
            mContact.setPosition(Tools.getText(this, R.id.contact_position));
            mContact.setFirstname(Tools.getText(this, R.id.contact_firstname));
            mContact.setLastname(Tools.getText(this, R.id.contact_lastname));
            mContact.setTelephone(Tools.getText(this, R.id.contact_phone));
            mContact.setCellphone(Tools.getText(this, R.id.contact_cellphone));
            mContact.setEmail(Tools.getText(this, R.id.contact_mail));
            mContact.setStreet(Tools.getText(this, R.id.contact_street));
            mContact.setPostalCode(Tools.getText(this, R.id.contact_postalcode));
            mContact.setCity(Tools.getText(this, R.id.contact_city));
            mContact.setNote(Tools.getText(this, R.id.contact_note));

            // Copied first, so that the link to the phone contact it sets is saved with the contact.
            mContact.copyToDb(this);

            // The two conditions are complements, so exactly one runs: a new contact is added as
            // an item, while an edited one is already stored and only needs saving.
            if (addingContact) {
                HealthItemFactory.getInstance().addItem(this,mContact);
            }
            if (!addingContact) {
                HealthItemFactory.getInstance().save(this,ItemType.CONTACT);
            }

            // For example, an EXTRA_PROFIL of 0 links the contact to the first profile. hasContact
            // keeps an edited contact that already belongs to the profile from being added twice,
            // and profiles are saved either way.
            if (profilPosition > -1) {
                HealthProfil profil = HealthItemFactory.getInstance().getProfils(this).get(profilPosition);

                if (!profil.hasContact(mContact)) {
                    profil.addContact(mContact);
                }
                HealthItemFactory.getInstance().save(this,ItemType.PROFIL);
            }

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HealthItemFactory.getInstance().delete(this,mContact);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
