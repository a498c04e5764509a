/*
 * Shows the stories of one difficulty level, named by the LEVEL extra of the launching intent, in
 * a RecyclerView that merges stories stored in Room with stories fetched from a Firestore
 * collection. onCreate applies the saved language and night mode before the layout is set, then
 * wires views, toolbar and Firestore, loads ads for users without a purchase, and either queries
 * Firestore or reuses the level's list already held by the LoadData singleton. Tapping a row opens
 * the story screen, after an interstitial if one is loaded. Tapping download runs a chain of
 * sign-in and email check, audio download with progress, image download, then a Room insert, and
 * isFinish lets only one chain run at a time. Row positions from the adapter index into the
 * level's list in LoadData, which addData fills and sorts.
 */
package ch.quamedex.deutschlernenmitdialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.quamedex.deutschlernenmitdialog.adapter.GeschichtenAdapter;
import ch.quamedex.deutschlernenmitdialog.helpers.AppPreferenceManager;
import ch.quamedex.deutschlernenmitdialog.helpers.LoadData;
import ch.quamedex.deutschlernenmitdialog.helpers.MySession;
import ch.quamedex.deutschlernenmitdialog.room_database.Story;
import ch.quamedex.deutschlernenmitdialog.room_database.StoryViewModel;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives row and download taps from GeschichtenAdapter through onGeschichtenClick, with
 * positions that refer to loadData.getData(level).
 */
public class GeschichtenListActiviry extends AppCompatActivity
        implements GeschichtenAdapter.OnGeschichtenListener {

    private StorageReference storageReference;

    /**
     * Intent extra keys shared with the story screen; LEVEL and POSITION are put on the intent
     * that open() sends.
     */
    public static final String LEVEL = "level";
    public static final String ID = "id";
    public static final String POSITION = "position";
    /**
     * MODE and ENVIRONMENT are the first two segments of the Firestore path that firebase() builds
     * for the level's collection.
     */
    private static final String MODE = "mode";
    private static final String ENVIRONMENT = "production";

    /**
     * Request code for GeschichtenActivity; onActivityResult redraws a row only for results
     * carrying this code.
     */
    public static final int TEST_RESULT_REQUEST = 1;

    private static final String TAG = "Main";

    private StoryViewModel storyViewModel;

    /**
     * Static and filled from a singleton, so per-level lists outlive this activity, which is what
     * lets onCreate skip the Firestore query when the level already has stories.
     */
    public static LoadData loadData;

    TextView tvNoInternetAndDownloaded;

    /**
     * Time of the last accepted tap in elapsedRealtime milliseconds; starting at 0 lets the first
     * tap through once the device has been up for over a second.
     */
    private long mLastClickTime = 0;

    /**
     * Replaced by the Room observer in init on each emission; listdata, addData and downloadRest
     * read whatever Room has delivered by the time they run.
     */
    ArrayList<Story> listRoom = new ArrayList<>();
    /**
     * Holds only Firestore stories whose id is not among the Room stories, so addData does not
     * take the same story from both sources.
     */
    ArrayList<Story> listFirebase = new ArrayList<>();

    RecyclerView recyclerView;
    GeschichtenAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    String level;

    private Toolbar toolbar;
    private CollectionReference reference;
    private FirebaseFirestore db;
    private FirebaseStorage firebaseStorage;
    private FirebaseAnalytics mFirebaseAnalytics;

    ProgressBar progressBar;

    /**
     * True while no download chain is running; set to false once a chain starts and back to true
     * at every point where the chain ends, success or failure.
     */
    boolean isFinish = true;

    /**
     * A single Toast is reused so a new message replaces the shown one, and onBackPressed can
     * cancel it.
     */
    private Toast toast = null;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    AppPreferenceManager preferenceManager;

    AdRequest.Builder adRequestBuilder1;

    MySession mySession;

    FirebaseAuth mAuth;
    FirebaseUser currentUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView so the inflated layout already uses the
        // chosen locale and night mode.
        setlanguage();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geschichten_list);

        init();

        toolbarInit();

        firebase();

        mySession = new MySession(GeschichtenListActiviry.this);

        // Neither the banner nor the interstitial is requested for users whose purchase is
        // recorded in MySession.
        if (!mySession.isUserPurchased()) {
            ads();
        }

        // An empty list for this level means nothing has been loaded yet, so Firestore is queried;
        // otherwise the list built by an earlier visit is shown directly.
        if (loadData.getData(level).size() == 0)
            listdata();
        else
            showAdapter();

    }

    /**
     * The banner is requested only when a network is present and hidden otherwise, while the
     * interstitial request in setInterstitialAds is made either way.
     */
    private void ads() {
        if (isOnline()) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.GONE);
        }
        setInterstitialAds();
    }


    private void setInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The callback stores the loaded ad or null, and onGeschichtenClick uses that null check
        // to decide whether to show the ad before opening a story.
        InterstitialAd.load(this, getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;

            }
        });
    }


    /**
     * Stored "de" and "en" are kept, and any other value is overwritten with "de"; in each branch
     * the locale is then set from the value read back from the preferences after it was written.
     */
    private void setlanguage() {
        preferenceManager = new AppPreferenceManager(this);
        if (preferenceManager.getLanguage().equals("de")) {
            language("de");
            setAppLocale(preferenceManager.getLanguage());
        } else if (preferenceManager.getLanguage().equals("en")) {
            language("en");
            setAppLocale(preferenceManager.getLanguage());
        } else {
            language("de");
            setAppLocale(preferenceManager.getLanguage());

        }
        // Besides the night mode, the menu title is stored as the action that switches the mode
        // the other way, e.g. dark mode on stores the "deactivate" text.
        if (preferenceManager.getDarkModeState()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            modeTitle(getResources().getString(R.string.dunkler_Modus_deaktivieren));

        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            modeTitle(getResources().getString(R.string.dunkler_Modus_aktivieren));
        }
    }

    /**
     * The code is lowercased before building the Locale, so "EN" becomes "en"; setLocale is used
     * from API 17 and the older locale field below that, then the configuration is written back
     * into this activity's resources.
     */
    private void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            configuration.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    private void language(String mode) {
        preferenceManager.setLanguage(mode);
    }

    private void modeTitle(String mode) {
        preferenceManager.setModeTitle(mode);
    }

    private void darkMode(boolean state) {
        preferenceManager.setDarkModeState(state);
    }

    private void init() {
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // toolbarInit and firebase call methods on this value, so the launching intent must carry
        // the LEVEL extra.
        level = getIntent().getStringExtra(LEVEL);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvNoInternetAndDownloaded = findViewById(R.id.tvNoInternetAndDownloaded);

        loadData = LoadData.getInstance();

        // The AndroidViewModelFactory builds the StoryViewModel with the Application, and the
        // instance is scoped to this activity.
        storyViewModel = new ViewModelProvider(GeschichtenListActiviry.this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(StoryViewModel.class);
        storyViewModel.getAllStories().observe(GeschichtenListActiviry.this, new Observer<List<Story>>() {
            @Override
            public void onChanged(List<Story> stories) {
                // The cast requires the list emitted by Room to be an ArrayList.
                listRoom = (ArrayList<Story>) stories;
            }
        });

        mAuth = FirebaseAuth.getInstance();

        // The event name is the level itself, e.g. "mittel", so analytics counts visits per level.
        mFirebaseAnalytics.logEvent("" + level, null);

    }


    private void toolbarInit() {

        // set title
        String title = null;

        // Any level other than "einfach" or "mittel" gets the "schwer" title.
        if (level.equals("einfach")) {
            title = getResources().getString(R.string.einfach);
        } else if (level.equals("mittel")) {
            title = getResources().getString(R.string.mittel);
        } else {
            title = getResources().getString(R.string.schwer);
        }

        toolbar = findViewById(R.id.app_bar);

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled in onOptionsItemSelected under android.R.id.home,
        // which finishes the activity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void firebase() {

        db = FirebaseFirestore.getInstance();

        // For level "mittel" this points at collection "mode", document "production",
        // subcollection "mittel".
        reference = db.collection(MODE).document(ENVIRONMENT).collection(level);

        firebaseStorage = FirebaseStorage.getInstance();
    }

    private void listdata() {

        // Fetches the level's documents newest first, turns each into a Story marked as coming
        // from the net, and skips documents whose id is already stored in Room.
        reference.orderBy("timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                            String documentId = document.getId();
                            // With no Room stories every document is taken; the loop below
                            // otherwise counts Room stories with a different id and takes the
                            // document only when that count reaches the list size, e.g. Room ids
                            // [a, b]: document c counts 1, 2 and is added, while document a breaks
                            // at once and is skipped.
                            if (listRoom.size() == 0) {
                                Story story = document.toObject(Story.class);
                                story.setId(document.getId());
                                // The category is set to the current level so addData's level
                                // filter keeps the story, and the timestamp seconds become the
                                // sort key used there.
                                story.setNew((Boolean) document.get("isNew"));
                                story.setCategory(level);
                                story.setIsFromNet("yes");
                                Timestamp timestamp = document.getTimestamp("timestamp");
                                story.setTime(timestamp.getSeconds());
                                listFirebase.add(story);

                            } else {
                                // only add stories that are not already stored locally
                                int i = 0;
                                for (Story story1 : listRoom) {
                                    if (documentId.equals(story1.getId())) {
                                        break;
                                    } else {
                                        i++;
                                        if (i == listRoom.size()) {
                                            Story story = document.toObject(Story.class);
                                            story.setId(document.getId());
                                            story.setNew((Boolean) document.get("isNew"));
                                            story.setCategory(level);
                                            story.setIsFromNet("yes");
                                            Timestamp timestamp = document.getTimestamp("timestamp");
                                            story.setTime(timestamp.getSeconds());
                                            listFirebase.add(story);
                                        }
                                    }
                                }
                            }
                        }
                        // Called once after all documents are handled, so the list is built from
                        // the complete query result.
                        showAdapter();

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed query, e.g. offline, shows the downloaded stories or the empty message.
                showAdapter();
            }
        });
    }

    /**
     * Merges both sources into LoadData, shows the empty message when the level still has no
     * stories, hides the spinner and attaches a new adapter over the level's list.
     */
    private void showAdapter() {

        addData();

        // The message is only made visible here; nothing in this method hides it again.
        if (loadData.getData(level).size() == 0)
            tvNoInternetAndDownloaded.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);

        adapter = new GeschichtenAdapter(loadData.getData(level), this, this);
        adapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends the level's Room stories first, then its Firestore stories, into LoadData, and sorts
     * the level list in place so adapter positions follow that order.
     */
    private void addData() {
        for (int i = 0; i < listRoom.size(); i++) {
            if (listRoom.get(i).getCategory().equals(level)) {
                loadData.setData(listRoom.get(i), level);
            }
        }
        for (int i = 0; i < listFirebase.size(); i++) {
            if (listFirebase.get(i).getCategory().equals(level)) {
                loadData.setData(listFirebase.get(i), level);
            }
        }

        // Sorts by time descending, e.g. times 100, 300, 200 give 300, 200, 100; Long.compareTo
        // avoids the overflow a subtraction of two longs cast to int could cause.
        Collections.sort(loadData.getData(level), new Comparator<Story>() {
            @Override
            public int compare(Story obj1, Story obj2) {
                return Long.valueOf(obj2.getTime()).compareTo(Long.valueOf(obj1.getTime())); // newest first
            }
        });
    }

    /**
     * Download taps need a network, a signed-in user and a verified email; row taps open the
     * story, after the interstitial when one is loaded.
     */
    @Override
    public void onGeschichtenClick(int position, boolean downloadClick, ProgressBar progressBar_) {

        // mis-clicking prevention, using threshold of 1000 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Only accepted taps move the mark, e.g. a tap at 5000 ms passes, one at 5600 ms is
        // dropped and one at 6100 ms passes.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (!downloadClick) {

            // The story opens only when the ad is dismissed; the shown ad is then dropped and a
            // new one requested for the next row tap.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(GeschichtenListActiviry.this);

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        open(position);
                        mInterstitialAd = null;
                        setInterstitialAds();
                    }
                });
            } else {
                open(position);
            }

        } else {
            if (isOnline()) {
                // downloading requires a signed-in user with a verified email
                currentUser = mAuth.getCurrentUser();
                if (currentUser != null) {
                    // isEmailVerified is read once reload has finished, so a just verified email
                    // counts.
                    currentUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (currentUser.isEmailVerified()) {
                                // A download tap while another chain is running does nothing,
                                // because isFinish stays false until that chain ends.
                                if (isFinish) {
                                    downloadClicked(position, progressBar_);
                                    isFinish = false;
                                }
                            } else {
                                // A signed-in user with an unverified email gets the dialog that
                                // offers to log out.
                                dialogLogin(false);
                            }
                        }
                    });
                } else {
                    dialogLogin(true);
                }
            } else {
                toast.setText(getResources().getString(R.string.no_internet));
                toast.show();
            }
        }

    }

    /**
     * Sends the level and the row position; the result comes back to onActivityResult, which
     * redraws that row.
     */
    private void open(int position) {
        Intent intent = new Intent(GeschichtenListActiviry.this, GeschichtenActivity.class);
        intent.putExtra(LEVEL, level);
        intent.putExtra(POSITION, position);
        startActivityForResult(intent, TEST_RESULT_REQUEST);
    }

    // shown if the user is not logged in or has not verified the account
    private void dialogLogin(boolean logIn) {

        // True when no user is signed in, which offers the login screen; false when the email is
        // unverified, which offers a logout.
        if (logIn) {
            new AlertDialog.Builder(GeschichtenListActiviry.this, R.style.Dialog)
                    .setTitle(getResources().getString(R.string.sign_in))
                    .setMessage(getResources().getString(R.string.loggin_text))

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(getResources().getString(R.string.login_register), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(GeschichtenListActiviry.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    })

                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {

            new AlertDialog.Builder(GeschichtenListActiviry.this, R.style.Dialog)
                    .setTitle(getResources().getString(R.string.sign_in))
                    .setMessage(getResources().getString(R.string.please_verify_your_email_address))
                    .setPositiveButton(getResources().getString(R.string.log_out), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signOut();
                        }
                    })

                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(getResources().getString(R.string.ok), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the row returned by GeschichtenActivity is redrawn, and it defaults to 0 if the
        // extra is absent.
        if (requestCode == TEST_RESULT_REQUEST && resultCode == RESULT_OK) {
            // With RESULT_OK the returned data intent must be present, because getIntExtra is
            // called on it.
            int p = data.getIntExtra(POSITION, 0);
            adapter.notifyItemChanged(p);
        }
    }

    /**
     * First step of the download chain: resolves the story's sound Storage URL and downloads the
     * audio as "<id>.mp3", e.g. id "abc" gives "abc.mp3", then hands on to downloadImage.
     */
    private void downloadClicked(final int position, ProgressBar progressBar) {
        // getReferenceFromUrl takes the story's sound field, so that field must hold a Firebase
        // Storage URL.
        StorageReference storageRefSound = firebaseStorage.getReferenceFromUrl(loadData.getData(level).get(position).getSound());
        String sound_fileName = loadData.getData(level).get(position).getId();

        storageRefSound.getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Got the download URL for Audio
                        new DownloadAudio(uri.toString(), progressBar) {
                            @Override
                            protected void onPostExecute(Integer integer) {
                                super.onPostExecute(integer);
                                // doInBackground returns null when the audio was not written, and
                                // the chain then ends.
                                if (integer != null) {
                                    downloadImage(position);
                                } else {
                                    progressBar.setProgress(0);
                                    isFinish = true;
                                }
                            }
                        }.execute(sound_fileName + ".mp3");

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Resetting isFinish here lets a later tap start the chain again after the URL
                // lookup fails.
                Log.d("MYAPP: ", exception.getMessage());
                isFinish = true;
            }
        });
    }

    /**
     * Second step: resolves the story's image URL, saves it as "<id>.jpg" through DownloadsImage
     * and, on success, moves on to downloadRest.
     */
    private void downloadImage(final int position) {
        String imageName = loadData.getData(level).get(position).getId();

        StorageReference storageRefImage = firebaseStorage.getReferenceFromUrl(loadData.getData(level).get(position).getImg());
        storageRefImage.getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Got the download URL for Image
                        new DownloadsImage(uri.toString(), imageName + ".jpg") {
                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                // As with the audio, the chain ends when the image could not be
                                // fetched or written.
                                if (result) {
                                    downloadRest(position);
                                } else {
                                    isFinish = true;
                                }
                            }
                        }.execute();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.d("MYAPP: ", exception.getMessage());
                isFinish = true;
            }
        });
    }

    /**
     * Last step: builds a local copy of the story that refers to the saved file names instead of
     * remote URLs, marks the matching in-memory row as downloaded, and inserts the copy into Room
     * when Room lacks it and every field is filled.
     */
    private void downloadRest(int position) {

        String index = loadData.getData(level).get(position).getId();
        long time = loadData.getData(level).get(position).getTime();
        String title = loadData.getData(level).get(position).getTitle();
        String body = loadData.getData(level).get(position).getBody();
        List<Map<String, Object>> quizList = loadData.getData(level).get(position).getQuiz();

        String imageFileName = index + ".jpg";
        String audioFileName = index + ".mp3";

        // The image and sound fields now hold local file names, e.g. "abc.jpg" and "abc.mp3", with
        // isFromNet "no" and a score of 0.
        Story story = new Story(title, body, imageFileName, audioFileName, quizList);
        story.setId(index);
        story.setCategory(level);
        story.setTime(time);
        story.setIsFromNet("no");
        story.setTestScore(0);

        int ii = -1;

        // The in-memory story for this id is updated too, so the row can redraw as downloaded
        // before Room emits; storyId becomes the Room count plus one, e.g. 3 stored stories give
        // 4.
        for (int i = 0; i < loadData.getData(level).size(); i++) {
            if (loadData.getData(level).get(i).getId().equals(story.getId())) {
                loadData.getData(level).get(i).setIsFromNet("no");
                loadData.getData(level).get(i).setTestScore(0);
                loadData.getData(level).get(i).setStoryId(listRoom.size() + 1);
                ii = i;
            }
        }

        boolean isIn = false;

        // Stops at the first Room story with the same id, which means this story is already stored
        // and nothing is inserted.
        for (Story s : listRoom) {
            if (s.getId().equals(story.getId())) {
                isIn = true;
                break;
            }
        }

        if (!isIn) {
            // Every text field and the quiz list must be non-empty, and the score and source flag
            // must have the values set above, before the story is inserted.
            if (!story.getId().isEmpty() && !story.getCategory().isEmpty()
                    && story.getTestScore() == 0
                    && !story.getTitle().isEmpty() && !story.getBody().isEmpty()
                    && !story.getImg().isEmpty() && !story.getSound().isEmpty() && !story.getTitle().isEmpty()
                    && story.getIsFromNet().equals("no") && !story.getTitle().isEmpty() && !story.getQuiz().isEmpty()) {
                // Room's next emission replaces listRoom through the observer in init, while the
                // changed row is redrawn from the updated in-memory story.
                storyViewModel.insert(story);
                adapter.notifyItemChanged(ii);
                isFinish = true;
            } else {
                isFinish = true;
            }
        } else {
            isFinish = true;
        }
    }

    /**
     * Downloads an image from a URL, decodes it to a Bitmap and writes it into the app's private
     * imageDir under the given file name; the Boolean result is read by the onPostExecute that
     * downloadImage overrides.
     */
    class DownloadsImage extends AsyncTask<String, Void, Boolean> {

        private String fileName;
        private String uriFromFirebase;

        private DownloadsImage(String uriFromFirebase, String fileName) {
            this.fileName = fileName;
            this.uriFromFirebase = uriFromFirebase;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            URL url = null;
            try {
                url = new URL(uriFromFirebase);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Stays null when the stream cannot be opened or BitmapFactory cannot decode it, which
            // ends the task with false.
            Bitmap mIcon_val = null;

            // open a connection to the url and decode the image from it
            try {
                try (InputStream input = url.openConnection().getInputStream()) {
                    mIcon_val = BitmapFactory.decodeStream(input);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nothing that could not be decoded is written.
            if (mIcon_val == null) {
                return false;
            }

            ContextWrapper cw = new ContextWrapper(GeschichtenListActiviry.this);
            // path to the app's private app_imageDir directory
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

            // create imageDir
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // An existing file with the same name is overwritten by the FileOutputStream.
            File mypath = new File(directory, fileName);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output. A null
                // stream ends up in the catch below, which leaves the file missing.
                mIcon_val.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                MediaScannerConnection.scanFile(GeschichtenListActiviry.this, new String[]{mypath.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
                // True only after the bitmap was compressed, flushed and the file closed.
                return true;
            } catch (Exception e) {
            }


            // The result tells the caller's onPostExecute whether to go on to the next step.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);


        }
    }

    /**
     * Streams the audio file from a URL into the app's private soundDir under the name passed to
     * execute, publishing percent progress to the row's ProgressBar.
     */
    private class DownloadAudio extends AsyncTask<String, Integer, Integer> {
        private String uriFromFirebase;
        private ProgressBar progressBar;

        private DownloadAudio(String uriFromFirebase, ProgressBar progressBar) {
            this.uriFromFirebase = uriFromFirebase;
            this.progressBar = progressBar;
        }

        @Override
        protected Integer doInBackground(String... fileUrl) {
            int count;
            String sound_fileName = fileUrl[0];
            ContextWrapper cw = new ContextWrapper(GeschichtenListActiviry.this);
            // path to the app's private app_soundDir directory
            File directory = cw.getDir("soundDir", Context.MODE_PRIVATE);
            File my_path = new File(directory, sound_fileName);

            try {
                URL url = new URL(uriFromFirebase);
                // The first connection is used only to read the content length; the bytes
                // themselves are read from a second stream opened by url.openStream.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();


                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file


                OutputStream output = new FileOutputStream(my_path);

                byte data[] = new byte[1024];

                // writing data to file
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // The running total is a long, so total * 100 cannot overflow int, e.g. 50000
                    // of 200000 bytes gives 25 percent.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);

                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // The caller only checks for a non-null result; 100 marks a written file.
                return 100;

            } catch (Exception e) {

            }

            // Any failure returns null, and the caller's onPostExecute ends the chain.
            return null;
        }

        /**
         * Runs on the UI thread, so the ProgressBar of the tapped row can be updated here.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes the activity, and share opens a chooser for a plain-text message;
        // every item reports itself as handled.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.share:
                String share = getResources().getString(R.string.share);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Senden..."));
                break;
        }

        return true;
    }

    // check for a network connection
    private boolean isOnline() {
        // Counts a network that is still connecting as online.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Signs the Firebase user out through FirebaseUI, so the next download tap finds no current
     * user and offers the sign-in dialog.
     */
    public void signOut() {
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared toast is cancelled so a pending message does not stay on screen after the
        // list is left.
        if (toast != null)
            toast.cancel();
        finish();
    }
}
