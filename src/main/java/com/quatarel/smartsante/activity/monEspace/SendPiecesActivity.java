/*
 * Lets a signed-in member pick a beneficiary, a category (refunds or contract) and a document
 * type, attach up to three gallery images of at most 2 MB each, and upload them. onCreate loads
 * the saved user and then the beneficiaries, either from a local load or from the "liste_benef"
 * service call. Only after that does it start GetListDocTask, which fetches the document types for
 * both categories. Picked images go through onActivityResult into mListDoc, and displayDocLines
 * redraws them with remove crosses. sendPieces checks the inputs and starts SendFilesTask, which
 * uploads every file into one timestamped folder and, only if all succeed, posts the accompanying
 * info.
 */
package com.quatarel.smartsante.activity.monEspace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quatarel.smartsante.R;
import com.quatarel.smartsante.activity.BaseActivity;
import com.quatarel.smartsante.model.pojo.Beneficiaries;
import com.quatarel.smartsante.model.pojo.User;
import com.quatarel.smartsante.model.service.AsyncService;
import com.quatarel.smartsante.model.service.IServiceCall;
import com.quatarel.smartsante.model.service.WService;
import com.quatarel.smartsante.model.service.pojo.WSResponse;
import com.quatarel.smartsante.utils.Constant;
import com.quatarel.smartsante.utils.Tools;
import com.quatarel.smartsante.utils.graphic.FontHelper;
import com.quatarel.smartsante.utils.graphic.LayoutAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class SendPiecesActivity extends BaseActivity {

    public static final String LOG_TAG = SendPiecesActivity.class.getSimpleName();

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; onActivityResult rejects a file strictly longer than
     * this, so a file of exactly this size is accepted.
     */
    public static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * Request code passed to startActivityForResult by the add button and matched in
     * onActivityResult to recognise the gallery result.
     */
    public static final int IMAGE_PICK = 50;

    Button mBtnRefund;
    Button mBtnContract;
    Button mBtnAddDoc;

    Spinner mSpinnerBeneficiary;

    /**
     * Its adapter is refilled by setSpinnerRefund or setSpinnerContract, and it stays INVISIBLE
     * until its layout is tapped. sendPieces reads INVISIBLE as "no type chosen yet".
     */
    Spinner mSpinnerType;
    ArrayAdapter<String> mSpinnerTypeListAdapter;

    /**
     * Both lists stay empty until GetListDocTask replaces them with the service's "libelle_mobile"
     * values.
     */
    List<String> mListRefund = new ArrayList<String>();
    List<String> mListContract = new ArrayList<String>();
    /**
     * Files queued for upload, in pick order; that order numbers the lines in displayDocLines and
     * gives each upload its index. The add button is disabled once three are queued.
     */
    ArrayList<File> mListDoc = new ArrayList<File>();

    User mUser;
    Beneficiaries mBeneficiaries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main);

        LayoutAdapter.adaptLayout(LayoutAdapter.LayoutType.ORANGE, findViewById(R.id.main_view));
        LayoutAdapter.changeHeaderLayout(findViewById(R.id.main_view), true, false, true);
        LayoutAdapter.setSection(findViewById(R.id.main_view), null, getString(R.string.section_send_pieces));
        LayoutAdapter.setTitle(findViewById(R.id.main_view), getString(R.string.section_eservice));

        ScrollView view = (ScrollView) findViewById(R.id.content);
        view.addView(LayoutInflater.from(this).inflate(R.layout.content_send_pieces, null));

        mSpinnerBeneficiary = (Spinner) findViewById(R.id.send_beneficiary);

        mUser = new User();
        // If the saved user can't be loaded the screen closes with a toast; finish only schedules
        // the close, so the view setup below still runs.
        if (mUser.load(this)) {

            // A null result means no local copy, so the list is fetched from the service; in both
            // paths GetListDocTask starts only once mBeneficiaries is filled.
            mBeneficiaries = Beneficiaries.load();

            if (mBeneficiaries != null) {
                load();
                new GetListDocTask().execute();
            }
            else {
                // On a failed response or a failed call the screen shows the no-beneficiary toast
                // and closes, since nothing can be sent without a beneficiary.
                new AsyncService(this, true, 0, "liste_benef", mUser.getRequest(), new IServiceCall() {

                    @Override
                    public void onCallSuccess(WSResponse response) {

                        mBeneficiaries = new Beneficiaries();

                        if (response.isSuccess()) {

                            mBeneficiaries.fromXml(response);
                            load();

                            new GetListDocTask().execute();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onCallFail() {
                        Toast.makeText(getApplicationContext(), R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }, false).execute();
            }
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.send_pieces_no_beneficiary, Toast.LENGTH_LONG).show();
            finish();
        }

		mSpinnerType = (Spinner) findViewById(R.id.send_piece);
		mSpinnerTypeListAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview);
		mSpinnerTypeListAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		mSpinnerType.setAdapter(mSpinnerTypeListAdapter);
		// Hidden until the surrounding layout is tapped; that tap makes it visible and opens the
		// dropdown with performClick, so visibility doubles as the "type chosen" check.
		mSpinnerType.setVisibility(View.INVISIBLE);

		View spinnerLayout = findViewById(R.id.send_piece_layout);
		spinnerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSpinnerType.setVisibility(View.VISIBLE);
				mSpinnerType.performClick();
			}
		});

        mBtnRefund = (Button) findViewById(R.id.send_btn_refund);
        // Refunds is the default segment; which segment is selected picks the type list and the
        // category string ("remboursements" or "contrat") sent by SendFilesTask.
        mBtnRefund.setSelected(true);

        mBtnContract = (Button) findViewById(R.id.send_btn_contract);
        mBtnContract.setSelected(false);

        mBtnRefund.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the already selected segment is ignored, so the type list isn't cleared
                // and refilled for nothing.
                if (!mBtnRefund.isSelected()) {
                    mBtnRefund.setSelected(true);
                    mBtnRefund.setBackgroundResource(R.drawable.left_segmented_selected);

                    mBtnContract.setSelected(false);
                    mBtnContract.setBackgroundResource(R.drawable.right_segmented);

                    setSpinnerRefund();
                }
            }
        });

        mBtnContract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mBtnContract.isSelected()) {
                    mBtnContract.setSelected(true);
                    mBtnContract.setBackgroundResource(R.drawable.right_segmented_selected);

                    mBtnRefund.setSelected(false);
                    mBtnRefund.setBackgroundResource(R.drawable.left_segmented);

                    setSpinnerContract();
                }
            }
        });

        mBtnAddDoc = (Button) findViewById(R.id.send_add_doc);
        mBtnAddDoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the image picker on the external media store; the chosen image comes back
                // to onActivityResult under IMAGE_PICK.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_PICK);
            }
        });

        View validateBtn = findViewById(R.id.send_btn_validate);
        validateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendPieces();
            }
        });

        int[] appFontIds = new int[]{
                R.id.send_description, R.id.send_beneficiary_title,
                R.id.send_beneficiary, R.id.send_btn_refund, R.id.send_btn_contract,
                R.id.send_piece_title, R.id.send_piece, R.id.send_add_doc, R.id.btn_validate};
        int[] appTitleFontIds = new int[0];

        FontHelper helper = new FontHelper(this);
        helper.initFonts(appFontIds, appTitleFontIds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // A cancelled pick does nothing, and result codes other than OK and CANCELED fall through
        // with no effect.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        else if (resultCode == RESULT_OK) {

            if (requestCode == IMAGE_PICK) {

                final Uri uri = data.getData();

                if (uri != null) {

                    File currentFile = getFileFromUri(uri);
                    // An image with no file on the device (kept only by its provider) can't be sent.
                    if (currentFile == null) {
                        Toast.makeText(getApplicationContext(), R.string.send_pieces_no_file, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d(LOG_TAG, "currentFile: " + currentFile.getName() + " size: " + currentFile.length());

                    // For example, a 3,000,000-byte image exceeds 2,097,152, so the toast is shown
                    // and mListDoc is left unchanged.
                    if (currentFile.length() > MAX_FILE_SIZE) {
                        Toast.makeText(getApplicationContext(), R.string.send_pieces_max_size, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        mListDoc.add(currentFile);
                        displayDocLines();
                    }
                }
            }
        }
    }

    /**
     * Fills the beneficiary spinner with full names in getAll() order. SendFilesTask maps the
     * spinner position back into getAll(), so the two orders must match. It needs mBeneficiaries
     * to be set.
     */
    private void load() {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        for (Beneficiaries.Beneficiary b : mBeneficiaries.getAll()) {
            adapter.add(b.getFullName());
        }

        mSpinnerBeneficiary.setAdapter(adapter);
    }

    /**
     * Rebuilds the whole list from mListDoc on every call, so it runs after each add and each
     * remove. With three files the add button is disabled; removing one enables it again.
     */
    public void displayDocLines() {

        mBtnAddDoc.setEnabled(mListDoc.size() < 3);

        LinearLayout docLayout = (LinearLayout) findViewById(R.id.send_add_layout);
        // Clearing first keeps repeated calls from stacking duplicate lines.
        docLayout.removeAllViews();

        if (!mListDoc.isEmpty()) {

            int index = 1;

            // Separator line above the document list
            View lineView = new View(getApplicationContext());
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            ll.setMargins(0, 8, 0, 8);
            lineView.setLayoutParams(ll);
            lineView.setBackgroundColor(getResources().getColor(R.color.grey));

            docLayout.addView(lineView);

            for (File docFile : mListDoc) {

                lineView = View.inflate(getApplicationContext(), R.layout.send_line, null);

                TextView docText = (TextView) lineView.findViewById(R.id.send_line_text);
                docText.setTypeface(Constant.APP_FONT);
                // Labels come from the position in mListDoc, not from the file name: a second file
                // "/x/img.jpg" shows as "Document2.jpg". After a removal the remaining files are
                // renumbered.
                docText.setText("Document" + index + "." + getExtension(docFile.getPath()));

                ImageView docCross = (ImageView) lineView.findViewById(R.id.send_line_cross);
                // The File is kept as the tag so the cross removes that entry; List.remove drops
                // the first element equal to it, and File equality compares paths.
                docCross.setTag(docFile);
                docCross.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        File f = (File) v.getTag();
                        mListDoc.remove(f);

                        displayDocLines();
                    }
                });

                docLayout.addView(lineView);
                index++;
            }
        }
    }

    /**
     * For content URIs it reads the MediaStore DATA column for the file path; calling
     * loadInBackground directly runs the query synchronously on the calling thread. A null path
     * gives null. Any other scheme uses the URI path as the file path.
     */
    private File getFileFromUri(Uri contentUri) {

        Log.d(LOG_TAG, "uri: " + contentUri.toString() + " path: " + contentUri.getPath());
        File file;

        if (contentUri.getScheme().equals("content")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(getApplicationContext(), contentUri, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the cursor is read.
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            file = path == null ? null : new File(path);
        }
        else {
            file = new File(contentUri.getPath());
        }

        return file;
    }

    /**
     * Returns the text after the last dot, so "a.b.png" gives "png" and a name with no dot gives
     * "".
     */
    private String getExtension(String fileName) {

        String ext = "";

        int indexDot = fileName.lastIndexOf(".");
        if (indexDot != -1) {
            ext = fileName.substring(indexDot + 1);
        }

        return ext;
    }

    private void setSpinnerRefund() {

		// Clearing first keeps the refund and contract types from mixing in the one adapter.
		mSpinnerTypeListAdapter.clear();
		
		for (String spinnerValue : mListRefund) {
			mSpinnerTypeListAdapter.add(spinnerValue);
		}
    }

    private void setSpinnerContract() {

		mSpinnerTypeListAdapter.clear();
		
		for (String spinnerValue : mListContract) {
			mSpinnerTypeListAdapter.add(spinnerValue);
		}
    }

    /**
     * Calendar months are zero-based, hence the +1, and no part is zero-padded. With month 3, day
     * 5 and time 9:07:05, the text after the year is "35_9_7_5", giving
     * "PIECE_<member>_<year>35_9_7_5". Resolution is one second.
     */
    private String getFolderName(String numAdherent) {

        Calendar now = Calendar.getInstance();
        return "PIECE_"
                + numAdherent + "_"
                + now.get(Calendar.YEAR) + "" + (now.get(Calendar.MONTH) + 1) + "" + now.get(Calendar.DAY_OF_MONTH) + "_"
                + now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE) + "_" + now.get(Calendar.SECOND);
    }

    /**
     * Checks run in order and the first failure shows its toast. The beneficiary check is skipped
     * if the spinner is null. The task starts only when a beneficiary, a visible type spinner and
     * at least one file are all present.
     */
    private void sendPieces() {

        if ((mSpinnerBeneficiary != null) && (mSpinnerBeneficiary.getSelectedItem() == null)) {
            Toast.makeText(getApplicationContext(), R.string.send_pieces_beneficiary_empty, Toast.LENGTH_SHORT).show();
        }
        else if (mSpinnerType.getVisibility()==View.INVISIBLE){
                Toast.makeText(getApplicationContext(), R.string.send_pieces_spinner_empty, Toast.LENGTH_SHORT).show();
        }
        else if (mListDoc.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.send_pieces_empty, Toast.LENGTH_SHORT).show();
        }
        else {
            new SendFilesTask().execute();
        }
    }

    /**
     * Uploads the queued files one by one and then the info record. The two network flags are set
     * in doInBackground and read in onPostExecute to choose the message.
     */
    class SendFilesTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;
        private boolean mNetworkAvailable;
        private boolean mNetworkFast;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(SendPiecesActivity.this, R.style.Theme_ExitDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(String.format(getString(R.string.send_piece_counter), 1, mListDoc.size()));
            // Not cancelable, so the user waits for the whole upload before touching the screen
            // again.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.send_pieces_pre_msg), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if (!mNetworkAvailable) {
                return false;
            }

            // mNetworkFast holds the result of isConnectedFast, so true means the link is fast
            // enough. False stops here, and onPostExecute shows the too-slow message.
            mNetworkFast = Tools.isConnectedFast(getApplicationContext());
            if (!mNetworkFast) {
                return false;
            }

            boolean result = false;
            // Computed once so every file and the final info call share the same folder.
            String folderName = getFolderName(mUser.getMemberNumber());
            // With no children the main beneficiary is sent; otherwise the beneficiary spinner
            // position is used as an index into getAll(), the list the spinner is filled from.
            Beneficiaries.Beneficiary currentBeneficiary = mBeneficiaries.getChildren().isEmpty()
                    ? mBeneficiaries.getMainBeneficiary()
                    : mBeneficiaries.getAll().get(mSpinnerBeneficiary.getSelectedItemPosition());

            Log.d(LOG_TAG, "folderName: " + folderName);
            Log.d(LOG_TAG, "numAdherent: " + mUser.getMemberNumber());
            Log.d(LOG_TAG, "numBeneficiary: " + currentBeneficiary.getNumber());

            try {

                WSResponse response;

                int index = 1;
                int sendOk = 0;

                for (File docFile : mListDoc) {

                    // The dialog's views belong to the UI thread, so the counter is updated there.
                    final int current = index;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setMessage(String.format(getString(R.string.send_piece_counter), current, mListDoc.size()));
                        }
                    });

                    // Each file is read fully into memory (at most 2 MB per file) and sent with
                    // the folder name, its extension and its 1-based index.
                    response = WService.getInstance().sendPieces(
                            FileUtils.readFileToByteArray(docFile),
                            folderName,
                            getExtension(docFile.getPath()),
                            String.valueOf(index));

                    // The first non-OK response stops the loop, leaving sendOk below the list size
                    // so no info is posted. With three files and a failure on the second, sendOk
                    // is 1 and the result is false. A missing value makes equals throw, and the
                    // catch-all turns that into false.
                    if (response.getValue("UploadFilePJResult").equals("OK")) {
                        sendOk++;
                    }
                    else {
                        break;
                    }

                    index++;
                }

                Log.d(LOG_TAG, "sendOk: " + sendOk + " mListDoc.size(): " + mListDoc.size());

                // Tous les fichiers ont été envoyés
                if (sendOk == mListDoc.size()) {

                    // The type comes from the type spinner, and the category from whichever
                    // segment is selected.
                    response = WService.getInstance().sendPiecesInfo(mUser.getMemberNumber(),
                            folderName,
                            currentBeneficiary.getNumber(),
                            "Envoyé depuis un mobile",
                            mSpinnerType.getSelectedItem().toString(),
                            mBtnRefund.isSelected() ? "remboursements" : "contrat");

                    if (response.getValue("UploadInfoDataPJResult").equals("OK")) {
                        result = true;
                    }
                }
            }
            catch (ParserConfigurationException e) {
                result = false;
            }
            catch (SAXException e) {
                result = false;
            }
            catch (IOException e) {
                result = false;
            }
            catch (Exception e) {
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (!mNetworkAvailable) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
            }
            else if (!mNetworkFast) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.send_pieces_network_too_slow), Toast.LENGTH_LONG).show();
            }
            else if (result) {
                Toast.makeText(getApplicationContext(), R.string.send_pieces_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
            else {
                Toast.makeText(getApplicationContext(), R.string.send_pieces_nok, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the refund and contract type lists in one background pass before the form can be
     * used. A missing network or any exception shows an error and closes the screen.
     */
    class GetListDocTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mProgressDialog;
        private WSResponse responseRefund;
        private WSResponse responseContrat;
        private boolean mNetworkAvailable;
        /**
         * Set only when a service call throws, so onPostExecute shows the generic error instead of
         * the no-network one.
         */
        private boolean alternateMessage = false;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(SendPiecesActivity.this, R.style.Theme_ExitDialog);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.loading));
            // Unlike SendFilesTask's dialog this one is left cancelable, which is the
            // ProgressDialog default.
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            mNetworkAvailable = Tools.isConnected(getApplicationContext());
            if (!mNetworkAvailable) {
                return false;
            }

            try {
                responseRefund = WService.getInstance().callListePieces("mobile", "remboursements");
                responseContrat = WService.getInstance().callListePieces("mobile", "contrat");
                Log.i(LOG_TAG, "responseRefund: " + responseRefund);
            }
            catch (Exception e) {
                alternateMessage = true;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            int errorMessageId = R.string.error_no_network;
            if (!mNetworkAvailable) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error_no_network), Toast.LENGTH_LONG).show();
            }
            else if (result) {

                if (responseRefund != null) {
                    // The refund list is shown right away because refunds is the default segment.
                    // The contract list is only stored and reaches the spinner when the contract
                    // segment is tapped.
                    mListRefund = responseRefund.getValues("libelle_mobile");
                    setSpinnerRefund();
                }

                if (responseContrat != null) {
                    mListContract = responseContrat.getValues("libelle_mobile");
                }
            }
            else {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(alternateMessage ? R.string.error_generic : errorMessageId), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
