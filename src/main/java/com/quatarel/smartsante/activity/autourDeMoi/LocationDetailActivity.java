/*
 * Shows the full record of the place held in the static DisplayMapActivity.locationItem, which
 * must already be set when this screen starts. onCreate builds the shared frame and the action
 * footer. It then uses the item's type tag to pick one of three display methods, and each of them
 * casts the item to its concrete class and fills its own content layout. Next it wires the three
 * footer buttons: route builds a directions URL through DisplayMapActivity.getUrl, call dials
 * through Tools.launchCall, and add contact writes the item as a contact. Each action sends its
 * own statistics before doing its work.
 */
package com.quatarel.smartsante.activity.autourDeMoi;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.Agencies;
import com.quatarel.smartsante.model.pojo.HealthcarePros;
import com.quatarel.smartsante.model.pojo.ILocationResult;
import com.quatarel.smartsante.model.pojo.Optician;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.utils.LocationManager;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

/**
 * This class represents a view displaying the details of the selected location item.
 */
public class LocationDetailActivity extends BaseActivity {

    /**
     * Overrides the creation of the activity.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screen_main supplies the main_view, footer and content containers that every later
        // lookup in this class depends on.
        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.GREEN, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        // This generic title stays only when the type matches none of the three branches below;
        // each display method replaces it with a type-specific title.
        LayoutAdapter.setSection(findViewById(R.id.main_view), null,
                getString(R.string.section_am_hc_pro));

        LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
        // The footer must be inflated before the am_route, am_call and am_contact lookups below,
        // since those buttons come from location_footer; otherwise findViewById returns null and
        // setOnClickListener throws.
        LayoutInflater.from(this).inflate(R.layout.location_footer, footer);
        // Display the details according to the item type.
        if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
            // The type tag has to agree with the item's real class, because each display method
            // casts to that class and would throw ClassCastException on a mismatch. An item of any
            // other type gets no content view at all.
            displayAgency();
        } else if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.HEALTHCARE) {
            displayHealthcareProfessional();
        } else if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN){
            displayOptician();
        }
        findViewById(R.id.am_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second label is chosen by type: AGENCY and OPTICIAN each have their own
                // label, and any other type, healthcare included, is counted under the "PS" label.
                StatManager.sendStat("Autour de moi", "Itinéraire", DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.AGENCY ? "Détail Agence" : DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN ? "Détail Optiicien" :"Détail PS", "Fiche Détail");
                StatManager.sendXiti(getApplicationContext(), "autour_de_moi", "Route");
                ILocationResult item = DisplayMapActivity.locationItem;
                // Same route rule as the map screen: origin from the user's last fix (NaN without
                // one), destination from the item's E6 pair divided by 1E6.
                Location me = LocationManager.getInstance(LocationDetailActivity.this).mLocation;
                // With no location fix, a place stored as 48856613 and 2352222 gives
                // "...&saddr=&daddr=48.856613,2.352222&...", which leaves the start point for the
                // maps app to choose.
                String url = DisplayMapActivity.getUrl(me != null ? me.getLatitude() : Double.NaN, me != null ? me.getLongitude() : Double.NaN, item.getLatitudeE6() / 1E6, item.getLongitudeE6() / 1E6);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no installed app handles the http view intent, startActivity throws
                // ActivityNotFoundException.
                startActivity(intent);
            }
        });

        findViewById(R.id.am_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same type-to-label rule as the route button; the fourth statistic argument
                // fixes the screen name for all three types.
                String section = "";
                if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
                    section = "Détail Agence";
                } else if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN){
                    section = "Détail Optiicien";
                } else {
                    section = "Détail PS";
                }
                StatManager.sendStat("Autour de moi", "Appeler", section,"Fiche Détail");
                StatManager.sendXiti(getApplicationContext(), "autour_de_moi", "Call");
                // Agencies carry several numbers, so their telephone array goes with labels
                // ordered member, then non-member. Every other type passes its single number and
                // null labels, in the opposite argument order.
                if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
                    String [] tels = ((Agencies.Agency)DisplayMapActivity.locationItem).getTelephones();
                    String [] labels = new String[]{LocationDetailActivity.this.getString(R.string.am_member),
                            LocationDetailActivity.this.getString(R.string.am_notmember)};
                    Tools.launchCall(LocationDetailActivity.this, labels, tels);
                } else {
                    Tools.launchCall(LocationDetailActivity.this,
                            DisplayMapActivity.locationItem.getTelephone(), null);
                }
            }
        });
        findViewById(R.id.am_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String section = "";
                if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.AGENCY) {
                    section = "Détail Agence";
                } else if (DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN){
                    section = "Détail Optiicien";
                } else {
                    section = "Détail PS";
                }
                // Statistics are sent before the database write, so an add that later fails is
                // still counted.
                StatManager.sendStat("Autour de moi", "Ajout contact", section, "Fiche Détail");
                StatManager.sendXiti(getApplicationContext(), "autour_de_moi", "AddContact");
                // The factory entry is added regardless of the database result, after it so that
                // the link copyToDb sets is saved; only copyToDb's return value picks the message.
                HealthContact contact = DisplayMapActivity.locationItem.toContact(LocationDetailActivity.this);
                // Add the contact to the database
                boolean contactCreated = contact.copyToDb(LocationDetailActivity.this);
                // Add the contact to HealthItemFactory
                HealthItemFactory.getInstance().addItem(LocationDetailActivity.this, contact);
                // If everything went fine, show a confirm message to the user
                if (contactCreated) {
                    // When copyToDb reports success, the confirmation wording follows the type
                    // tag: agency, optician, or health professional for anything else.
                    Toast.makeText(getApplicationContext(), DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.AGENCY ? "Cette agence quatarel a bien été ajoutée à vos contacts" : DisplayMapActivity.locationItem.getType() == ILocationResult.LocSearchType.OPTICIAN ? "Cet opticien a bien été ajouté à vos contacts" :"Ce professionnel santé a bien été ajouté à vos contacts", Toast.LENGTH_SHORT).show();
                }
                // Otherwise, show an error message
                else {
                    // Shown for every type whenever copyToDb returns false, even though the
                    // factory entry above has already been added.
                    Toast.makeText(getApplicationContext(), "Une erreur est survenu. Veuillez réessayer ultérieurement.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // One view statistic per creation of this screen, separate from the per-button statistics
        // sent on clicks.
        StatManager.sendXiti(this, "autour_de_moi", "Detail");
    }

    /**
     * Displays an agency.
     */
    private void displayAgency() {
        // The agency content must be in the view tree before the setTextView calls, since all
        // agency_* ids live in content_agency.
        ScrollView content = (ScrollView) findViewById(R.id.content);
        content.addView(LayoutInflater.from(this).inflate(R.layout.content_agency, null));

        Agencies.Agency agency = (Agencies.Agency) DisplayMapActivity.locationItem;
        // The title joins the section string, a space and getName(), while the body below shows
        // getRealName(), so the two may differ.
        LayoutAdapter.setSection(findViewById(R.id.main_view), null,
                getString(R.string.section_am_agency) + " " + agency.getName());
        this.setTextView(R.id.agency_name, agency.getRealName());
        this.setTextView(R.id.agency_address1, agency.getAddress());
        this.setTextView(R.id.agency_address2, agency.getCpTown());
        // The member and non-member numbers get separate rows here, matching the two labels the
        // call button offers.
        this.setTextView(R.id.agency_telmember, agency.getTelephoneMember());
        this.setTextView(R.id.agency_telnonmember, agency.getTelephoneNonMember());
        this.setTextView(R.id.agency_opened_hours, agency.getOpenedHours());
        this.setTextView(R.id.agency_access, agency.getAccess());
        this.setTextView(R.id.agency_situation, agency.getLocation());

        // Fonts cover both the value views and their static caption views such as
        // agency_telmember_desc, so labels and values share a typeface.
        FontHelper fontHelper = new FontHelper(this);
        fontHelper.initFonts(new int[] { R.id.agency_name,
                                         R.id.agency_address1,
                                         R.id.agency_address2,
                                         R.id.agency_telmember_desc,
                                         R.id.agency_telmember,
                                         R.id.agency_telnonmember_desc,
                                         R.id.agency_telnonmember,
                                         R.id.agency_opened_hours_title,
                                         R.id.agency_opened_hours,
                                         R.id.agency_access_title,
                                         R.id.agency_access,
                                         R.id.agency_situation_title,
                                         R.id.agency_situation}, null);

        findViewById(R.id.am_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String [] tels = ((Agencies.Agency)DisplayMapActivity.locationItem).getTelephones();
                String [] labels = new String[]{LocationDetailActivity.this.getString(R.string.am_member), LocationDetailActivity.this.getString(R.string.am_notmember)};
                Tools.launchCall(LocationDetailActivity.this, labels, tels);
            }
        });
    }

    /**
     * Displays an health care professionnal.
     */
    private void displayHealthcareProfessional() {
        ScrollView content = (ScrollView) findViewById(R.id.content);
        // content_hcpro is added to the same ScrollView used by the other types; only one of the
        // three display methods runs per creation, so it stays the single child.
        content.addView(LayoutInflater.from(this).inflate(R.layout.content_hcpro, null));

        HealthcarePros.Professional pro = (HealthcarePros.Professional) DisplayMapActivity.locationItem;
        // For professionals the title is the item's specialty label itself, with no
        // string-resource prefix.
        LayoutAdapter.setSection(findViewById(R.id.main_view), null,
                pro.getLibSpePs());
        this.setTextView(R.id.hcp_name, pro.getName());
        // Trailing and leading spaces are cut from the street part only. For example, " 12 rue
        // Haute " and "75001 Paris" display as "12 rue Haute" and "75001 Paris" on two lines.
        this.setTextView(R.id.hcp_address, pro.getAddress().trim() + "\n" + pro.getCdPostVille());
        this.setTextView(R.id.hcp_tel, pro.getTelephone());
        this.setTextView(R.id.hcp_title, pro.getTypTiers());
        // The FINESS number is shown as the raw string from the item, with no formatting.
        this.setTextView(R.id.hcp_finess, pro.getNumFiness());

        FontHelper fontHelper = new FontHelper(this);
        fontHelper.initFonts(new int[] {
                R.id.hcp_name,
                R.id.hcp_address,
                R.id.hcp_tel_desc,
                R.id.hcp_tel,
                R.id.hcp_title_desc,
                R.id.hcp_title,
                R.id.hcp_finess_desc,
                R.id.hcp_finess}, null);

        findViewById(R.id.am_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.launchCall(LocationDetailActivity.this,
                        DisplayMapActivity.locationItem.getTelephone(), null);
            }
        });
    }

    /**
     * Displays an optician professionnal.
     */
    private void displayOptician() {
        ScrollView content = (ScrollView) findViewById(R.id.content);
        content.addView(LayoutInflater.from(this).inflate(R.layout.content_optician, null));

        // Opticians are cast to the top-level Optician class, unlike agencies and professionals,
        // which are nested classes of their list types.
        Optician optician = (Optician) DisplayMapActivity.locationItem;
        LayoutAdapter.setSection(findViewById(R.id.main_view), null,
                getString(R.string.section_optician) + " " + optician.getName());

        this.setTextView(R.id.optician_name, optician.getName());
        this.setTextView(R.id.optician_address, optician.getAddress());
        this.setTextView(R.id.optician_tel_value, optician.getTelephone());
        this.setTextView(R.id.optician_opened_hours_value, optician.getOpenHours());
        // The remises value goes into its own row, with optician_remises as its caption in the
        // font list below.
        this.setTextView(R.id.optician_remises_value, optician.getRemises());

        FontHelper fontHelper = new FontHelper(this);
        fontHelper.initFonts(new int[] { R.id.optician_name,
                R.id.optician_address,
                R.id.optician_tel,
                R.id.optician_tel_value,
                R.id.optician_opened_hours,
                R.id.optician_opened_hours_value,
                R.id.optician_remises,
                R.id.optician_remises_value}, null);

        findViewById(R.id.am_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.launchCall(LocationDetailActivity.this,
                        DisplayMapActivity.locationItem.getTelephone(), null);
            }
        });
    }

    /**
     * Set the text in a text view.
     * @param viewId the identifier of the text view to change.
     * @param text the text to set.
     */
    private void setTextView(int viewId, String text) {
        // The lookup goes through the whole activity view, so any id from the frame, footer or
        // inflated content can be set.
        TextView tv = ((TextView)findViewById(viewId));
        // A missing view is skipped silently, so a layout without one of the ids simply leaves
        // that field out. A null text clears the view, because TextView treats null as empty.
        if (tv != null) {
            tv.setText(text);
        }
    }
}
