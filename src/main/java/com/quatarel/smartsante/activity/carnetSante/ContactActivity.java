/*
 * Shows the details of one health contact, picked by index EXTRA_POSITION from the static list
 * contacts, which the caller fills before starting the screen. The up and down arrows move through
 * that list and redraw through fillContact. fillContact also lists the profiles holding the
 * contact and greys out an arrow at either end of the list. The footer buttons open
 * ContactAddActivity to edit the contact, which receives it through its static mContact. They also
 * open a multi-choice dialog that decides which profiles include the contact, or compose an
 * e-mail. After an edit, onActivityResult closes the screen on deletion or refreshes it.
 */
package com.quatarel.smartsante.activity.carnetSante;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.util.List;

public class ContactActivity  extends BaseActivity implements View.OnClickListener{

    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    private static final int REQUEST_MODIFY = 1;
    /**
     * One flag per profile, in the order of getProfils; rebuilt each time setProfil opens the
     * dialog and read back when OK is pressed.
     */
    boolean[] checked ;

    /**
     * Index into contacts of the contact on screen; currentContact is always reassigned together
     * with it.
     */
    int currentPosition;
    HealthContact currentContact;

    /**
     * Filled by the caller before launch; EXTRA_POSITION indexes into it and the arrows walk along
     * it.
     */
    public static List<HealthContact> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);
        // OK by default; onActivityResult switches it to RESULT_CANCELED when the edit screen
        // reports a deletion.
        setResult(Activity.RESULT_OK);

        View mainView = findViewById(R.id.main_view);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.PURPLE,findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(mainView,true,false,true);
        LayoutAdapter.setTitle(mainView,getString(R.string.cs_profil));
        LayoutAdapter.setTitle(mainView,getString(R.string.section_cs_contacts));
        LayoutAdapter.setTitleSmall(mainView);

        ScrollView scrollView = (ScrollView) findViewById(R.id.content);
        scrollView.removeAllViews();
        LayoutInflater.from(this).inflate(R.layout.content_contact, scrollView);

        LinearLayout footerView = (LinearLayout) findViewById(R.id.footer);
        LayoutInflater.from(this).inflate(R.layout.cs_note_footer, footerView);

        findViewById(R.id.cs_modify).setOnClickListener(this);
        findViewById(R.id.cs_profil).setOnClickListener(this);
        findViewById(R.id.cs_share).setOnClickListener(this);

        // -1 is the sentinel for a missing extra; the screen finishes and returns so no later line
        // touches contacts with an invalid index.
        currentPosition = getIntent().getIntExtra(EXTRA_POSITION, -1);

        if (currentPosition == -1) {
            finish();
            return;
        }
        // The position must lie between 0 and contacts.size() - 1.
        currentContact = contacts.get(currentPosition);

        findViewById(R.id.add_meeting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactActivity.this, MeetingAddActivity.class);
                // The contact is identified to the meeting screen by its id under the literal key
                // "EXTRA_CONTACT".
                intent.putExtra("EXTRA_CONTACT",currentContact.getId());
                startActivity(intent);
            }
        });

        findViewById(R.id.arrows).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds the move: with 3 contacts the positions are 0 to 2, so at 2 a down click
                // does nothing.
                if (currentPosition < contacts.size() - 1) {
                    currentPosition++;
                    currentContact = contacts.get(currentPosition);
                    fillContact();
                }
            }
        });

        findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition > 0) {
                    currentPosition--;
                    currentContact = contacts.get(currentPosition);
                    fillContact();
                }
            }
        });

        fillContact();
        StatManager.sendStat("Carnet de santé", null, "Contacts détail", "Contacts");
        StatManager.sendXiti(this, "carnet_de_sante", "contactDetail");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_MODIFY) {
            // The edit screen returns RESULT_CANCELED when the contact was deleted
            if (resultCode == Activity.RESULT_CANCELED) {
                // The shown contact no longer exists, so the cancel is passed up to the caller and
                // this screen closes too.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            else {
                setResult(Activity.RESULT_OK);
                // The edit screen changed this same object through the shared
                // ContactAddActivity.mContact reference, so redrawing from currentContact shows
                // the new values.
                fillContact();
            }
        }
    }

    /**
     * Only swaps icons; the arrow listeners carry their own bounds checks, so inactive icons are
     * purely visual.
     */
    private void updateArrows () {
        ImageButton arrow = (ImageButton)findViewById(R.id.arrow_up);

        if (currentPosition <= 0) {
            arrow.setImageResource(R.drawable.cs_arrow_up_inactive);
        }
        else {
            arrow.setImageResource(R.drawable.cs_arrow_up);
        }

        arrow = (ImageButton)findViewById(R.id.arrow_down);

        // With a single contact, position 0 makes both arrows inactive.
        if (currentPosition >= contacts.size() -1) {
            arrow.setImageResource(R.drawable.cs_arrow_down_inactive);
        }
        else {
            arrow.setImageResource(R.drawable.cs_arrow_down);
        }
    }

    private void fillContact () {
        Tools.setText(this, R.id.contact_phone, currentContact.getTelephone(), Constant.APP_FONT);
        Tools.setText(this,R.id.contact_cellphone,currentContact.getCellphone(),Constant.APP_FONT);
        Tools.setText(this,R.id.contact_mail,currentContact.getEmail(),Constant.APP_FONT);
        Tools.setText(this, R.id.contact_address1, currentContact.getAddressFirstPart(), Constant.APP_FONT);
        Tools.setText(this, R.id.contact_address2, currentContact.getAddressSecondPart(), Constant.APP_FONT);
        Tools.setText(this,R.id.contact_note,currentContact.getNote(),Constant.APP_FONT);

        // Listeners are reattached on every fill and read currentContact at click time; a null or
        // empty number makes the click do nothing.
        findViewById(R.id.contact_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentContact.getTelephone() != null && ! currentContact.getTelephone().equals(""))
                    Tools.launchCall(ContactActivity.this,currentContact.getTelephone(),null);
            }
        });

        findViewById(R.id.contact_cellphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentContact.getCellphone() != null && ! currentContact.getCellphone().equals(""))
                    Tools.launchCall(ContactActivity.this,currentContact.getCellphone(),null);
            }
        });

        LayoutAdapter.setSection(findViewById(R.id.main_view),currentContact.getPosition(),currentContact.getFullname());

        TableLayout profilTable = (TableLayout)findViewById(R.id.contact_profils);

        List<String> profils = HealthItemFactory.getInstance().getProfilsList(this,currentContact);
        // Cleared first so that navigating between contacts does not stack the previous contact's
        // profile rows.
        profilTable.removeAllViews();
        int i=0;

        // Profile names are laid out three per row
        TableRow row = new TableRow(this);
        // A new row starts whenever i is a multiple of 3: 5 profiles give one row of 3 and one of
        // 2. The row made before the loop is replaced at i = 0, so only rows built here reach the
        // table.
        for (String p : profils) {
            if (i%3 == 0) {
                row = new TableRow(this);
                profilTable.addView(row);
            }
            TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.cs_textview, null);
            tv.setText(p);
            row.addView(tv);
            i++;
        }
        updateArrows();
        updateArrows();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cs_modify:
                Intent intent = new Intent(this, ContactAddActivity.class);
                intent.putExtra(ContactAddActivity.EXTRA_MODIFY_CONTACT,true);
                // The edit screen receives the contact through its static field rather than the
                // intent; its result comes back under REQUEST_MODIFY.
                ContactAddActivity.mContact= currentContact;
                startActivityForResult(intent,REQUEST_MODIFY);
                break;
            case R.id.cs_profil:
                setProfil();
                break;
            case R.id.cs_share:
                // The mail body combines the contact's own fields with its profile names as a
                // string.
                String content = currentContact.toMail(HealthItemFactory.getInstance().getStringProfilsList(this,currentContact));
                String subject = getString(R.string.cs_mail_subject_contact);

                Tools.email(this,subject,content,null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the profile names and one checked flag per profile from getProfils. This relies on
     * getProfilsList and getProfils returning the same profiles in the same order and count.
     */
    private void setProfil () {
        final String[] profils = HealthItemFactory.getInstance().getProfilsList(this);

        checked = new boolean[profils.length];

        int i=0;
        for (HealthProfil p : HealthItemFactory.getInstance().getProfils(this)) {
            checked[i] = p.hasContact(currentContact);
            i++;
        }

        Tools.getAlertDialog(this).setTitle(getString(R.string.filter)).setMultiChoiceItems(profils,checked,new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Keeps the flags in step with the ticks; nothing is written until OK is pressed,
                // so dismissing the dialog changes no profile.
                checked[which]=isChecked;
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each profile first drops the contact and gets it back only if ticked, so
                // unticked profiles lose it and ticked ones hold it. Profiles are then saved and
                // the table is redrawn.
                int i=0;
                for (HealthProfil p : HealthItemFactory.getInstance().getProfils(ContactActivity.this)) {
                    p.removeContact(currentContact);
                    if (checked[i]) {
                        p.addContact(currentContact);
                    }
                    i++;
                }
                HealthItemFactory.getInstance().save(ContactActivity.this, ItemType.PROFIL);
                fillContact();
            }
        }).show();

    }
}
