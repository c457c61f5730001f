package com.quatarel.smartsante.activity.carnetSante;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.quatarel.smartsante.model.dao.HealthItemFactory;
import com.quatarel.smartsante.model.pojo.cs.HealthContact;
import com.quatarel.smartsante.model.pojo.cs.FakeContactsProvider;
import com.quatarel.smartsante.model.pojo.cs.HealthProfil;
import com.quatarel.smartsante.model.pojo.cs.ItemType;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * What the health book's tests share: an empty health book and phone address book, and steps of a
 * user going from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HealthTestBase {
    Application app;
    FakeContactsProvider phone;
    ActivityController<HealthActivity> health;

    @Before
    public void emptyHealthBook() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The application loads the health book on a thread of its own: let it end, then start
        // from this test's empty files.
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().startsWith(HealthItemFactory.class.getName())) {
                    t.join(5000);
                    break;
                }
        HealthItemFactory.getInstance().clear();
        for (String f : new String[]{"profils.raw", "notes.raw", "contacts.raw", "meetings.raw"})
            app.deleteFile(f);
        phone = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** The health book as the home screen opens it. */
    HealthActivity openHealthBook() {
        health = Robolectric.buildActivity(HealthActivity.class, new Intent(app, HealthActivity.class)).setup();
        return health.get();
    }

    /** Back to the health book from a screen it started without a result. */
    void returnToHealthBook() {
        health.pause().stop().restart().resume();
        idle();
    }

    /** The screen that from started last, checked to be cls, opened with its intent. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands child's result to from, which started it for a result. */
    void back(Activity from, Activity child) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks c in the date picker on show and confirms it. */
    static void pickDate(Calendar c) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A birth date n years and a month ago. */
    static Calendar yearsAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -n);
        c.add(Calendar.DAY_OF_YEAR, -30);
        return c;
    }

    static HealthItemFactory book() {
        return HealthItemFactory.getInstance();
    }

    /** A saved profile of this age. */
    HealthProfil profil(String name, int age) {
        HealthProfil p = new HealthProfil(app);
        p.setName(name);
        p.setDateOfBirth(yearsAgo(age));
        book().getProfils(app).add(p);
        book().save(app, ItemType.PROFIL);
        return p;
    }

    /** A saved contact, not in the phone's contacts. */
    HealthContact contact(String firstname, String lastname) {
        HealthContact c = new HealthContact(app);
        c.setFirstname(firstname);
        c.setLastname(lastname);
        c.setPosition("Dentiste");
        book().getContacts(app).add(c);
        book().save(app, ItemType.CONTACT);
        return c;
    }

    String file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
