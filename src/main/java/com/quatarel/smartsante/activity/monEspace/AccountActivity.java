/*
 * Shows the member space screen as five tabs, each backed by a TabViewController that is built on
 * first selection and kept for the life of the activity. onCreate loads the user, closes the
 * screen when none is set, wires the menu buttons to onClick and shows the refund tab. onClick
 * goes through toggleMenu, which updates the toggle buttons and reports whether the tab really
 * changed; only then is the old view unset and the new one picked and set. mCurrentView drives the
 * options menu and the send action, both of which act only while the card tab is shown. onDestroy
 * releases each view that was created.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseHomeActivity;
import com.quatarel.smartsante.model.pojo.CtpInfo;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.utils.StatManager;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;
import com.quatarel.smartsante.views.TabViewController;
import com.quatarel.smartsante.views.mo.CardView;
import com.quatarel.smartsante.views.mo.EServicesView;
import com.quatarel.smartsante.views.mo.RefundView;
import com.quatarel.smartsante.views.mo.SimulationView;
import com.quatarel.smartsante.views.mo.WarrantyView;

import java.util.List;

public class AccountActivity extends BaseHomeActivity implements View.OnClickListener {
    TextView titleTV;
    TextView sendTv;
    /**
     * Id of the selected menu button. It starts on the refund tab to match the view shown by
     * onCreate, so a first tap on refund is ignored by toggleMenu.
     */
    int currentTab = R.id.btn_refund;
    User user;

    // all views
    TabViewController mRefundView = null;
    /**
     * Each tab's view stays null until its tab is first selected, and the refund view is built in
     * onCreate. onDestroy destroys only the non-null ones.
     */
    TabViewController mSimulationView = null;
    TabViewController mCardView = null;
    TabViewController mWarrantyView = null;
    TabViewController mEServicesView = null;

    /**
     * The view of the tab shown: the refund view from onCreate, then the one set in onClick.
     */
    TabViewController mCurrentView = null;
    // ---
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.screen_main);
        titleTV = (TextView)findViewById(R.id.title);
        sendTv = (TextView)findViewById(R.id.send);
        // The send label is only made visible on the card tab (see onClick), and sendCardView
        // checks for the card view itself.
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCardView();
            }
        });

        // main layout
        View mainView = findViewById(R.id.main_view);
        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, mainView);

        // About Me
        user = new User(); user.load(this);
        // Without a stored user the screen closes, and returning here keeps the rest of onCreate
        // from building the menu and the views.
        if (!user.isSet()) {
            // switch to identification
            finish();
            return;
        }

        // if user info is present, show content screen
        LayoutAdapter.setSection(mainView, null, getString(R.string.section_refund));

        // set menu
        LinearLayout menuView = (LinearLayout)findViewById(R.id.menu);
        // The menu layout is inflated into the menu container, so the button ids looked up in
        // setMenu exist from here on.
        LayoutInflater.from(this).inflate(R.layout.mo_menu, menuView);
        setMenu(menuView);

        // set current tab
        mRefundView = new RefundView(this);
        // The first tab is set up directly rather than through onClick, so currentTab and the
        // toggle state already point at refund.
        mRefundView.setUser(user);
        mRefundView.setView();
        mCurrentView = mRefundView;
        StatManager.sendXiti(
                this,
                "mon_quatarel",
                "MonQuatarelHome");
    }

    /* Called when the activity is about to be destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tabs that were never opened have no view and are skipped.
        if (mRefundView != null) mRefundView.destroyView();
        if (mSimulationView != null) mSimulationView.destroyView();
        if (mCardView != null) mCardView.destroyView();
        if (mWarrantyView != null) mWarrantyView.destroyView();
        if (mEServicesView != null) mEServicesView.destroyView();
    }


    /*----------------------- main buttons ------------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retVal = false;
        // The mail item is added only while the card tab is current; otherwise false is returned
        // and no menu shows.
        if (mCurrentView != null)
            if (mCurrentView instanceof CardView) {
                // add special item
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_ctp, menu);
                retVal = true;
            }
        return retVal;
    }
    /*----------------------- special action bar ------------------------------- */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on each call, so the mail item goes away when another
        // tab is shown. Other tabs fall back to the parent's result.
        menu.clear();
        boolean retVal = false;
        if (mCurrentView != null)
            if (mCurrentView instanceof CardView) {
                // add special item
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_ctp, menu);
                retVal = true;
            }
        if (!retVal)
            retVal = super.onPrepareOptionsMenu(menu);
        return retVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_mail:
                // The mail item acts only when the card view is current, and the event is still
                // passed to the parent afterwards.
                if (mCurrentView != null)
                    if (mCurrentView instanceof CardView) {
                        mCurrentView.onMenu();
                    }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* ------------------------------ menu ----------------------------------------------- */
    private void setMenu (View view) {
        // About Me
        if (!user.isSet()) {
            // switch to identification
            finish();
        } else {
            // listen to click
            findViewById(R.id.btn_card).setOnClickListener(this);
            // All five buttons share this activity as listener, and onClick tells them apart by
            // id.
            findViewById(R.id.btn_refund).setOnClickListener(this);
            findViewById(R.id.btn_warranties).setOnClickListener(this);
            findViewById(R.id.btn_simulation).setOnClickListener(this);
            findViewById(R.id.btn_eservices).setOnClickListener(this);
        }

    }

    /* Toggle menu and check if it has changed */
    public boolean toggleMenu (View v) {
        // Marks the tapped button as checked and, when it differs from currentTab, unchecks the
        // previous one and records the new id. It returns false for a tap on the current tab, for
        // example refund right after onCreate, so the caller does nothing.
        boolean retVal = true;
        ToggleButton tButton = (ToggleButton)v;
        tButton.setChecked(true);tButton.setPressed(true);tButton.setSelected(true);
        if (v.getId() != currentTab) {
            // change title
            titleTV.setText(R.string.mo_title);
            tButton = (ToggleButton)findViewById(currentTab);
            if (tButton != null) tButton.setChecked(false);
            currentTab = v.getId();
        } else retVal = false;
        return retVal;
    }

    /* ----------------- handle clicks --------------------------------*/
    public void onClick(View v) {
        if (toggleMenu(v)) {
            // The send label is hidden for every tab and shown again only by the card branch.
            sendTv.setVisibility(View.GONE);
            // The old view is unset before the new one is chosen, so only one view is set at a
            // time.
            if (mCurrentView != null)
                mCurrentView.unsetView();
            switch (v.getId()) {
                case R.id.btn_card:
                    // show CTP & mail button
                    titleTV.setText(R.string.mo_title_card);
                    sendTv.setVisibility(View.VISIBLE);
                    // Views are reused across tab switches, and the user is passed again before
                    // each setView.
                    if (mCardView == null)
                        mCardView = new CardView(this);
                    mCardView.setUser(user);
                    mCurrentView = mCardView;
                    break;
                case R.id.btn_refund:
                    if (mRefundView == null) mRefundView = new RefundView(this);
                    mRefundView.setUser(user);
                    mCurrentView = mRefundView;
                    break;
                case R.id.btn_warranties:
                    if (mWarrantyView == null) mWarrantyView = new WarrantyView(this);
                    mWarrantyView.setUser(user);
                    mCurrentView = mWarrantyView;
                    break;
                case R.id.btn_simulation:
                    if (mSimulationView == null) mSimulationView = new SimulationView(this);
                    mCurrentView = mSimulationView;
                    break;
                case R.id.btn_eservices:
                    if (mEServicesView == null) mEServicesView = new EServicesView(this);
                    mEServicesView.setUser(user);
                    mCurrentView = mEServicesView;
                    break;
            }
            if (mCurrentView != null)
                mCurrentView.setView();
            // The action bar asks for the menu again, so the card's mail item comes and goes with
            // its tab.
            invalidateOptionsMenu();
        }
    }

    /* ----------------- On toggle -------------------------------- */
    public void onToggle(View v) {
        // Forwards toggle events to the e-services view once it exists; before that the call does
        // nothing.
        if (mEServicesView != null) ((EServicesView)mEServicesView).onToggle(v);
    }

    /* ----------------- send card's snapshot -------------------------------- */
    public void sendCardView() {
        if (mCurrentView != null)
            if (mCurrentView instanceof CardView) {
                // Uses the card data held by the card view. The mail is sent only when needUpdate
                // returns false, and the member's first and last names are added to the subject.
                CtpInfo mCtpInfo = ((CardView)mCurrentView).mCtpInfo;
                if (!mCtpInfo.needUpdate(this)) {
                    List<String> attachments = mCtpInfo.getAttachmentImages();
                    String emailSubject = getString(R.string.card_mail_subject) + " " + mCtpInfo.getMemberFirstname() + " " + mCtpInfo.getMemberLastname();
                    String emailText = getString(R.string.card_mail_content);
                    Tools.email(this, emailSubject, emailText, attachments);
                }
            }
    }
}
