/*
 * Robolectric tests drive the document-sending screen against a stub web service on a simulated
 * Wi-Fi connection. Each test opens the activity and waits for the kinds list to load. It then
 * clicks, chooses spinner entries and feeds gallery results back through the shadow activity, and
 * finally checks the toasts, the document lines added to the layout and what the stub service
 * recorded. The @Before hook sets the network before any test opens the screen. A small content
 * provider answers queries with one null value, which models an image that has no file on the
 * device.
 */
package com.quatarel.smartsante.activity.monEspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.quatarel.smartsante.R;
import com.quatarel.smartsante.stubs.MutualWebService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** SendPiecesActivity opened from the e-services tab (no extra), on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class SendPiecesActivityTest extends MemberSpaceTestBase {

    @Before
    public void onWifi() {
        // Runs before every test, so each activity is created while the shadow ConnectivityManager
        // reports an active, connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private SendPiecesActivity open() throws Exception {
        SendPiecesActivity a = open(SendPiecesActivity.class, new Intent(app, SendPiecesActivity.class));
        // Waiting until the kinds spinner holds four entries means that later selections and
        // counts see the loaded list, not an adapter that is still empty.
        awaitItems(a, R.id.send_piece, 4); // the refund documents' kinds
        return a;
    }

    /** Picks a file through the gallery intent that the add button starts. */
    private static void pick(SendPiecesActivity a, String name) throws Exception {
        click(a, R.id.send_add_doc);
        // The add button must start an ACTION_PICK intent; receiveResult then answers that same
        // intent, and the activity gets its result callback with the file's URI.
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File file = new File(a.getCacheDir(), name);
        // The four bytes give the file a non-zero size on disk. Nothing reads them back.
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void documentsAreSentForTheChosenBeneficiary() throws Exception {
        SendPiecesActivity a = open();
        // Three entries in the beneficiary spinner; one of them is chosen by its displayed name.
        assertEquals(3, a.mSpinnerBeneficiary.getAdapter().getCount());
        select(a, R.id.send_beneficiary, "Lucas DUPONT");
        click(a, R.id.send_btn_contract);
        // Tapping the contract button replaces the four refund kinds with the three contract
        // kinds.
        assertEquals(3, a.mSpinnerType.getAdapter().getCount()); // the contract documents' kinds
        // This tap makes the kinds spinner visible, as the third test checks, before a kind can be
        // chosen.
        click(a, R.id.send_piece_layout);
        select(a, R.id.send_piece, "Certificat de scolarité");
        pick(a, "scan.jpg");
        pick(a, "verso.png");
        LinearLayout lines = (LinearLayout) a.findViewById(R.id.send_add_layout);
        // The two picks give one line each. They follow a single separator at index 0.
        assertEquals(3, lines.getChildCount()); // a separator and two documents
        click(a, R.id.send_btn_validate);

        // The upload runs asynchronously, so the test waits for the success toast before it checks
        // that the activity finishes.
        awaitToast(a.getString(R.string.send_pieces_ok));
        assertTrue(a.isFinishing());
        List<Map<String, String>> sent = ws.documents("100200");
        assertEquals(1, sent.size());
        assertEquals("10020003", sent.get(0).get("beneficiary"));
        assertEquals("Certificat de scolarité", sent.get(0).get("label"));
        assertEquals("contrat", sent.get(0).get("category"));
        // Both picked files travel in one record of the chosen kind, so the stub counts "2" files
        // against a single entry.
        assertEquals("2", sent.get(0).get("files"));
    }

    /** A kind the service sends without its label is left out of the list. */
    @Test
    public void aKindWithoutLabelIsLeftOut() throws Exception {
        JsonObject data = stubData();
        // An empty label is appended to the refund kinds before the server starts.
        data.getAsJsonObject("documentTypes").getAsJsonArray("remboursements").add("");
        // The server is restarted with the changed data before the screen opens, so the screen
        // loads the extra entry.
        startServer(new MutualWebService(data));
        // open() has already waited for four entries, and the count is still four rather than
        // five, which shows the empty one was dropped.
        assertEquals(4, open().mSpinnerType.getAdapter().getCount());
    }

    @Test
    public void aKindAndADocumentAreRequired() throws Exception {
        SendPiecesActivity a = open();
        // With the kinds spinner still hidden, validation stops at the kind message. Once the
        // spinner is shown, it moves on to the missing-document message.
        click(a, R.id.send_btn_validate);
        assertEquals(a.getString(R.string.send_pieces_spinner_empty), ShadowToast.getTextOfLatestToast());
        click(a, R.id.send_piece_layout);
        assertEquals(View.VISIBLE, a.mSpinnerType.getVisibility());
        click(a, R.id.send_btn_validate);
        assertEquals(a.getString(R.string.send_pieces_empty), ShadowToast.getTextOfLatestToast());

        pick(a, "scan.jpg");
        // Child 1 is the picked document's line, because child 0 is the separator.
        View cross = ((LinearLayout) a.findViewById(R.id.send_add_layout)).getChildAt(1).findViewById(R.id.send_line_cross);
        cross.performClick(); // the document is taken off again
        // After removal the same missing-document message comes back, so the removed file no
        // longer counts.
        click(a, R.id.send_btn_validate);
        assertEquals(a.getString(R.string.send_pieces_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedUploadIsReportedAndNothingIsRecorded() throws Exception {
        SendPiecesActivity a = open();
        click(a, R.id.send_piece_layout);
        // The stub service rejects a text file, which drives the failure path.
        pick(a, "notes.txt"); // a kind of file the service refuses
        click(a, R.id.send_btn_validate);

        awaitToast(a.getString(R.string.send_pieces_nok));
        // On failure the activity stays open, and the stub records nothing for the member.
        assertFalse(a.isFinishing());
        assertTrue(ws.documents("100200").isEmpty());
    }

    /** A gallery whose image has no file on the device, as a cloud gallery's. */
    public static class CloudImages extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses whatever projection is asked for, but each row holds one value.
            // MatrixCursor.addRow throws when the lengths differ, so a query must request exactly
            // one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {null});
            return cursor;
        }
        /**
         * Reporting an image MIME type lets the URI pass as an image. Only the missing file path
         * then decides the outcome.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anImageWithNoFileOnTheDeviceIsRefused() throws Exception {
        // Registers the provider under the authority that the picked content URI uses.
        Robolectric.buildContentProvider(CloudImages.class).create("cloud.images");
        SendPiecesActivity a = open();
        click(a, R.id.send_add_doc);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.images/1")));

        assertEquals(a.getString(R.string.send_pieces_no_file), ShadowToast.getTextOfLatestToast());
        // A refused image adds nothing to the layout, not even the separator.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.send_add_layout)).getChildCount());
    }
}
