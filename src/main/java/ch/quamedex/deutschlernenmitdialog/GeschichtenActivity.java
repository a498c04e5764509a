/*
 * Shows one story of a level: its title, image, text, audio with seek and speed controls, and a
 * four-question multiple-choice quiz. onCreate applies the stored language and night mode, then
 * data() picks the story from LoadData by level and position and sets up the screen in the order
 * toolbarInit, init, getImg, getSound, concent. A position outside the list shows an error dialog
 * that closes the screen instead. The play button is driven by the state and initialStage flags:
 * the first tap prepares the MediaPlayer in the Player background task, from a storage download
 * URL or a local mp3, and playSound then starts it while a one-second Handler loop keeps the seek
 * bar in step. Checking the quiz colours the choices, shows the score, and for locally stored
 * stories saves a better score through StoryViewModel and returns the position as the activity
 * result.
 */
package ch.quamedex.deutschlernenmitdialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ch.quamedex.deutschlernenmitdialog.helpers.AppPreferenceManager;
import ch.quamedex.deutschlernenmitdialog.helpers.LoadData;
import ch.quamedex.deutschlernenmitdialog.helpers.MySession;
import ch.quamedex.deutschlernenmitdialog.model.AnswerQuestion;
import ch.quamedex.deutschlernenmitdialog.room_database.Story;
import ch.quamedex.deutschlernenmitdialog.room_database.StoryViewModel;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeschichtenActivity extends AppCompatActivity {

    /**
     * The play button doubles as pause; its icon is switched between the play and pause drawables
     * to match state.
     */
    ImageView imgview, play;
    ProgressBar progresBarPlay;
    TextView txt_geschichten;
    CardView checkAnswer, text_kopieren, btn_text_kopieren;
    /**
     * itemPosition is the story's index in the level list from the launching intent; id holds the
     * story's Room storyId and is refreshed from Room before a score is saved.
     */
    int itemPosition, id;
    SeekBar sb, sbSpeed;
    MediaPlayer mp;
    private FirebaseStorage firebaseStorage;
    ContextWrapper cw;
    File directory, directorySound;
    /**
     * Playback speed applied each time playback starts or resumes; set from the speed bar in init,
     * 1.0 until then.
     */
    float speed = 1.0f;
    Toolbar toolbar;
    /**
     * Posts run once a second to move the seek bar while audio plays.
     */
    Handler han = new Handler();
    /**
     * True means the next tap on play starts or resumes playback, false means it pauses;
     * playSound, onPause, audioFailed and the end-of-track check all keep it in step with the
     * icon.
     */
    boolean state = true;
    MySession mySession;
    private AdView mAdView;
    private LoadData loadData;
    private FirebaseAnalytics mFirebaseAnalytics;
    String level;

    AppPreferenceManager preferenceManager;

    Story geschichten;
    /**
     * Stories of the current level as returned by LoadData; itemPosition indexes into it.
     */
    ArrayList<Story> list = new ArrayList<>();
    /**
     * Raw quiz entries of the story, each read through the keys "question" and "answers".
     */
    List<Map<String, Object>> quiz = new ArrayList<>();
    List<AnswerQuestion> question = new ArrayList<>();
    /**
     * Answer maps of one question, read through the keys "value" for the label and "isCorrect" for
     * a Boolean.
     */
    List<Map<String, Object>> answers1 = new ArrayList<>();
    List<Map<String, Object>> answers2 = new ArrayList<>();
    List<Map<String, Object>> answers3 = new ArrayList<>();
    List<Map<String, Object>> answers4 = new ArrayList<>();
    /**
     * Holds answers1 to answers4 in that order, so answers.get(i) fills the list of question i+1
     * in concent.
     */
    List<List<Map<String, Object>>> answers = new ArrayList<>();

    /**
     * Child i of each radio group shows entry i of the matching shuffled answer list, so a child
     * index is also an answer index in checkAnswers.
     */
    TextView radioFrom5Question1, radioFrom5Question2, radioFrom5Question3, radioFrom5Question4;
    RadioGroup radioFrom5Group1, radioFrom5Group2, radioFrom5Group3, radioFrom5Group4;
    /**
     * currentAnswerN is the index of the correct answer after shuffling; correctAnswers counts
     * right picks, starting at 0.
     */
    int currentAnswer1, currentAnswer2, currentAnswer3, currentAnswer4, correctAnswers = 0;
    String title, retriveID;
    /**
     * Stories delivered by the Room LiveData; stays empty until the first onChanged call, in which
     * case checkAnswers finds no match and saves nothing.
     */
    List<Story> roomList = new ArrayList<>();
    /**
     * Intent extra keys; POSITION is also put into the result intent when a better score is
     * stored.
     */
    public static final String POSITION = "position";
    public static final String LEVEL = "level";
    /**
     * Index of this story in roomList, -1 while no stored story with the same id has been found.
     */
    int roomListPosition = -1;
    private StoryViewModel storyViewModel;
    /**
     * True while the player has no prepared source, so the next play tap must load it through
     * Player; set false after a successful prepare and true again on completion.
     */
    private boolean initialStage = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the locale and night mode are in place
        // when the layout is inflated.
        setlanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geschichten);

        Intent intent = getIntent();
        level = intent.getStringExtra(LEVEL);
        // A missing position extra falls back to 0, the first story of the level.
        itemPosition = intent.getIntExtra(POSITION, 0);

        mp = new MediaPlayer();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("read_story", null);

        // The view model is scoped to this activity; its LiveData replaces roomList on every
        // change, which checkAnswers reads when looking up the saved score.
        storyViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(StoryViewModel.class);
        storyViewModel.getAllStories().observe(this, new Observer<List<Story>>() {
            @Override
            public void onChanged(List<Story> stories) {
                roomList = stories;
            }
        });

        // Builds the whole screen; on a bad position it only shows the error dialog, so no other
        // view setup runs.
        data();
        mySession = new MySession(this);
        // The banner is requested only when the session reports no purchase.
        if (!mySession.isUserPurchased()) {
            ads();
        }
    }

    /**
     * Non-cancelable error dialog; its only button finishes the activity, so the user cannot stay
     * on a screen without a story.
     */
    private void wrong() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
        builder.setTitle(getResources().getString(R.string.something_wrong_title))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.something_wrong))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      finish();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Loads a banner when a network is active, otherwise hides the ad view so it takes no space.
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
    }

    /**
     * Writes the chosen language back to the preferences, storing "de" for any value other than
     * "de" or "en", then applies the locale read back from them; also sets night mode and stores
     * the menu title offering the opposite mode.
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

        if (preferenceManager.getDarkModeState()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            modeTitle(getResources().getString(R.string.dunkler_Modus_deaktivieren));
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            modeTitle(getResources().getString(R.string.dunkler_Modus_aktivieren));
        }
    }

    /**
     * Changes the locale of this activity's resources, so strings loaded afterwards use it; the
     * code is lowercased, so "EN" becomes Locale("en").
     */
    private void setAppLocale(String localeCode) {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Configuration.setLocale exists from API 17; older releases set the public locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            configuration.locale = new Locale(localeCode.toLowerCase());
        }
        resources.updateConfiguration(configuration, dm);
    }

    private void language(String l) {
        preferenceManager.setLanguage(l);
    }

    private void modeTitle(String m) {
        preferenceManager.setModeTitle(m);
    }

    private void darkMode(boolean d) {
        preferenceManager.setDarkModeState(d);
    }


    /**
     * Fills answers before concent needs it, then shows the story if itemPosition is inside the
     * level list, e.g. a list of 3 with position 3 takes the error path.
     */
    private void data() {

        answers.add(answers1);
        answers.add(answers2);
        answers.add(answers3);
        answers.add(answers4);
        geschichten = new Story();
        loadData = LoadData.getInstance();
        list = loadData.getData(level);
        // The order of the calls matters: init finds the views and creates the image and sound
        // directories that getImg, getSound and concent use.
        if (list.size() > itemPosition) {
            geschichten = list.get(itemPosition);
            id = geschichten.getStoryId();
            retriveID = geschichten.getId();
            toolbarInit();
            init();
            getImg();
            getSound();
            concent();
        }
        else{
            // Logs the requested position and the list size before showing the error dialog.
            Bundle bundle = new Bundle();
            bundle.putInt("itemPosition", itemPosition);
            bundle.putInt("listSize", list.size());
            mFirebaseAnalytics.logEvent("item_position_bigger", bundle);
           wrong();
        }
    }

    /**
     * Wires the copy and check buttons, shows the text, and fills the four questions and their
     * shuffled answers; needs at least four quiz entries with at least as many answers as each
     * radio group has buttons, otherwise a get call throws.
     */
    private void concent() {

        checkAnswer = findViewById(R.id.btncheck);
        btn_text_kopieren = findViewById(R.id.btn_text_kopieren);
        // Copies the whole story text as plain text to the clipboard and confirms with a toast.
        btn_text_kopieren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Text kopieren", geschichten.getBody());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(GeschichtenActivity.this, getResources().getString(R.string.die_Geschichte_ist_kopiert), Toast.LENGTH_SHORT).show();
            }
        });

        checkAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswers();
                // Disabled after one check, since correctAnswers only grows and a second check
                // would count the same answers again.
                checkAnswer.setClickable(false);
            }
        });
        txt_geschichten.setText(geschichten.getBody());
        txt_geschichten.setTextIsSelectable(true);
        quiz = geschichten.getQuiz();

        // Wraps each quiz map in an AnswerQuestion holding its question text and its raw answer
        // list.
        for (int i = 0; i < quiz.size(); i++) {
            AnswerQuestion a = new AnswerQuestion();
            a.setQuestion(quiz.get(i).get("question").toString());
            for (int j = 0; j < 2; j++) {
                a.setAnswers(quiz.get(i).get("answers"));
            }
            question.add(a);
        }

        // Copies the answers of the first four questions into answers1 to answers4 through the
        // answers list; entries beyond four are ignored.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < question.get(i).getAnswers().size(); j++) {
                answers.get(i).add(j, (Map<String, Object>) question.get(i).getAnswers().get(j));
            }

        }

        // Shuffling happens before the labels are set, so the correct answer lands on a random
        // button and checkAnswers must search for it by isCorrect.
        Collections.shuffle(answers1);
        Collections.shuffle(answers2);
        Collections.shuffle(answers3);
        Collections.shuffle(answers4);


        radioFrom5Question1.setText(question.get(0).getQuestion() + "");
        radioFrom5Question2.setText(question.get(1).getQuestion() + "");
        radioFrom5Question3.setText(question.get(2).getQuestion() + "");
        radioFrom5Question4.setText(question.get(3).getQuestion() + "");

        // Button i gets the "value" of entry i, which ties button order to list order.
        for (int i = 0; i < radioFrom5Group1.getChildCount(); i++) {
            ((RadioButton) radioFrom5Group1.getChildAt(i)).setText(answers1.get(i).get("value") + "");
        }

        for (int i = 0; i < radioFrom5Group2.getChildCount(); i++) {
            ((RadioButton) radioFrom5Group2.getChildAt(i)).setText(answers2.get(i).get("value") + "");
        }

        for (int i = 0; i < radioFrom5Group3.getChildCount(); i++) {
            ((RadioButton) radioFrom5Group3.getChildAt(i)).setText(answers3.get(i).get("value") + "");
        }

        for (int i = 0; i < radioFrom5Group4.getChildCount(); i++) {
            ((RadioButton) radioFrom5Group4.getChildAt(i)).setText(answers4.get(i).get("value") + "");
        }

    }

    /**
     * Stories marked "yes" load their image from a cloud storage URL with a placeholder while
     * loading; others load <id>.jpg from the private image directory set up in init.
     */
    public void getImg() {

        if (geschichten.getIsFromNet().equals("yes")) {
            StorageReference imgRef = FirebaseStorage.getInstance().getReferenceFromUrl(geschichten.getImg());
            Glide.with(this)
                    .load(imgRef)
                    .placeholder(R.drawable.bg)
                    .into(imgview);

        } else {

            File path = new File(directory, geschichten.getId() + ".jpg");
            Picasso.get()
                    .load(path)
                    .into(imgview);
        }
    }

    /**
     * The seek bar stays disabled until playSound enables it after a successful prepare.
     */
    private void getSound() {
        sb.setEnabled(false);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Net stories stream from a download URL; other stories play <id>.mp3 from the
                // private sound directory and show a toast when that file is absent.
                if (geschichten.getIsFromNet().equals("yes")) {
                    if (state) {
                        // First play: the source still has to be fetched and prepared, which needs
                        // a network for net stories.
                        if (initialStage) {
                            // The play button is replaced by a progress bar until Player finishes;
                            // the download URL is resolved asynchronously and handed to Player,
                            // while a failure restores the button through audioFailed.
                            if (isOnline()) {
                                Toast.makeText(cw, getResources().getString(R.string.audio_load), Toast.LENGTH_SHORT).show();
                                play.setVisibility(View.GONE);
                                progresBarPlay.setVisibility(View.VISIBLE);
                                firebaseStorage = FirebaseStorage.getInstance();
                                StorageReference restRef = firebaseStorage.getReferenceFromUrl(geschichten.getSound());
                                restRef.getDownloadUrl()
                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                new GeschichtenActivity.Player().execute(uri.toString());

                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.d("MYAPP: ", e.getMessage());
                                        audioFailed();
                                    }
                                });
                                // Set at once so the controls count as playing while loading;
                                // audioFailed sets it back to true if loading fails.
                                state = false;
                            } else {
                                Toast.makeText(GeschichtenActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Resume of an already prepared player: the chosen speed is applied
                            // first, only on API 23 and later where PlaybackParams exists, and the
                            // speed bar is locked while playing.
                            if (!mp.isPlaying()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    try {
                                        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
                                    } catch (Exception ex) {
                                        if (ex.getMessage() != null) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                                sbSpeed.setEnabled(false);
                                mp.start();
                                play.setImageResource(R.drawable.pause);
                            }

                            state = false;
                        }
                    } else {
                        // Pause branch: shows the play icon, keeps the seek bar at the paused
                        // position and lets the speed be changed before the next resume.
                        state = true;
                        play.setImageResource(R.drawable.play);

                        if (mp != null) {
                            mp.pause();
                            sb.setProgress(mp.getCurrentPosition());
                            sbSpeed.setEnabled(true);
                        }
                    }
                } else {

                    // The same play, resume and pause logic as for net stories, but the source is
                    // the local file path and no network check is needed.
                    File mp3file = new File(directorySound, geschichten.getId() + ".mp3");
                    if (mp3file.exists()) {
                        if (state) {

                            if (initialStage) {
                                Toast.makeText(cw, getResources().getString(R.string.audio_load), Toast.LENGTH_SHORT).show();
                                play.setVisibility(View.GONE);
                                progresBarPlay.setVisibility(View.VISIBLE);
                                // The file path is passed as a string; setDataSource in Player
                                // accepts it like a URL.
                                new GeschichtenActivity.Player().execute(String.valueOf(mp3file));
                            } else {
                                if (!mp.isPlaying()) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        try {
                                            mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
                                        } catch (Exception ex) {
                                            if (ex.getMessage() != null) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }

                                    sbSpeed.setEnabled(false);
                                    mp.start();
                                    play.setImageResource(R.drawable.pause);
                                }
                            }
                            // Set for both first play and resume, so the next tap takes the pause
                            // branch.
                            state = false;
                        } else {
                            state = true;
                            play.setImageResource(R.drawable.play);

                            if (mp != null) {
                                mp.pause();
                                sb.setProgress(mp.getCurrentPosition());
                                sbSpeed.setEnabled(true);
                            }
                        }
                    } else {
                        Toast.makeText(GeschichtenActivity.this, getResources().getString(R.string.no_audio), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

    }


    // Shows the play button again after the audio could not be loaded, so the next tap retries.
    private void audioFailed() {
        play.setVisibility(View.VISIBLE);
        progresBarPlay.setVisibility(View.GONE);
        state = true;
        Toast.makeText(cw, getResources().getString(R.string.no_audio), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called on the UI thread after a successful prepare: restores the play button, starts
     * playback, sizes the seek bar in milliseconds to the track length and starts the one-second
     * update loop.
     */
    private void playSound() {

        play.setVisibility(View.VISIBLE);
        progresBarPlay.setVisibility(View.GONE);
        sb.setEnabled(true);
        mp.start();
        // The seek bar max is the duration in milliseconds, so progress and getCurrentPosition
        // share one unit.
        sb.setMax(mp.getDuration());
        sb.setProgress(mp.getCurrentPosition());
        sbSpeed.setEnabled(false);
        state = false;
        play.setImageResource(R.drawable.pause);
        // Starts the tick loop; SeekUpdation reposts run itself for as long as it does not detect
        // the end of the track.
        SeekUpdation();
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // pause the player while the user drags the seek bar
                if (mp != null) {
                    mp.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // seek to the chosen position; resume only if playback was running
                if (mp != null) {
                    if (state) {
                        mp.seekTo(seekBar.getProgress());
                        mp.pause();

                    } else {
                        mp.seekTo(seekBar.getProgress());
                        mp.start();
                    }

                }
            }
        });
    }

    /**
     * One tick of the update loop: moves the seek bar to the current position and schedules the
     * next tick in 1000 ms.
     */
    private void SeekUpdation() {
        if (mp != null) {
            int current = mp.getCurrentPosition();
            int duration = mp.getDuration();
            sb.setProgress(mp.getCurrentPosition());
            han.postDelayed(run, 1000);
            // Minutes and seconds are derived from milliseconds, e.g. a duration of 95000 gives 1
            // minute and 35 seconds.
            int currentMinutes = (current / 1000) / 60;
            int durationSecond = (duration / 1000) % 60;
            int durationMinutes = (duration / 1000) / 60;

            // At the end of the track the controls return to the paused state and the speed bar is
            // re-enabled. The completion listener has already reset mp by then, so its position
            // reads 0: a player that is waiting to be loaded again and not playing is at the end.
            if (current >= duration || (initialStage && !mp.isPlaying())) {
                han.removeCallbacks(run);
                play.setImageResource(R.drawable.play);
                sbSpeed.setEnabled(true);
                sb.setEnabled(false);
                state = true;
            }

        }
        if (mp.getDuration() / 1000 == mp.getCurrentPosition() / 1000) {
        }
    }

    /**
     * Each run calls SeekUpdation, which posts run again, forming the repeating tick; exceptions
     * are printed rather than propagated to the main thread.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            try {
                SeekUpdation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Looks up the player, text and quiz views and creates or opens the private image and sound
     * directories; must run before getImg, getSound and concent.
     */
    private void init() {
        imgview = findViewById(R.id.img_geschischten);
        play = findViewById(R.id.play);
        progresBarPlay = findViewById(R.id.progresBarPlay);
        txt_geschichten = findViewById(R.id.txt_geschichten);
        text_kopieren = findViewById(R.id.btn_text_kopieren);
        sb = findViewById(R.id.sb);
        sbSpeed = findViewById(R.id.sbSpeed);
        // Speed can only be changed while playback is stopped or paused; the play, pause and
        // end-of-track paths enable and disable it.
        sbSpeed.setEnabled(false);

        sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps progress to a speed factor: 0 gives 0.75, 50 gives 1.0, 100 gives 1.25; it
                // takes effect at the next start or resume.
                speed = seekBar.getProgress() / 200f + 0.75f;

            }
        });


        radioFrom5Question1 = findViewById(R.id.radioFrom5Question1);
        radioFrom5Question2 = findViewById(R.id.radioFrom5Question2);
        radioFrom5Question3 = findViewById(R.id.radioFrom5Question3);
        radioFrom5Question4 = findViewById(R.id.radioFrom5Question4);

        radioFrom5Group1 = findViewById(R.id.radioFrom5Group1);
        radioFrom5Group2 = findViewById(R.id.radioFrom5Group2);
        radioFrom5Group3 = findViewById(R.id.radioFrom5Group3);
        radioFrom5Group4 = findViewById(R.id.radioFrom5Group4);


        cw = new ContextWrapper(this);
        // getDir returns an app-private directory with this name, creating it when it does not
        // exist.
        directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        directorySound = cw.getDir("soundDir", Context.MODE_PRIVATE);
    }

    private void toolbarInit() {
        title = geschichten.getTitle();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Prepares mp off the UI thread because prepare blocks until the source, local or streamed, is
     * ready; the result decides between playSound and audioFailed.
     */
    class Player extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean prepared = false;

            try {
                // params[0] is either a download URL or a local file path.
                mp.setDataSource(params[0]);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // reset the player so the next play loads the source again
                        initialStage = true;
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                });

                // Blocking prepare is acceptable here since doInBackground runs on a worker
                // thread; any exception makes the task report false.
                mp.prepare();//prepare() not prepareAsync();

                prepared = true;

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("MyAudioStreamingApp", e.getMessage());
                }

                prepared = false;
            }

            return prepared;
        }

        /**
         * On success initialStage becomes false so later taps resume mp instead of loading the
         * source again.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A source that could not be prepared is not played. The player is reset, so the next
            // tap loads it again.
            if (!result) {
                mp.reset();
                audioFailed();
                return;
            }

            playSound();

            initialStage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }


    @Override
    protected void onDestroy() {

        // Stops further ticks so run does not update views of a destroyed activity.
        if (run != null)
            han.removeCallbacks(run);
        super.onDestroy();
    }

    /**
     * Stops playback before leaving so the audio does not continue after the screen closes.
     */
    @Override
    public void onBackPressed() {
        stopMediaPlayer();
        super.onBackPressed();

    }

    /**
     * Acts only while playing: the player is stopped, released and dropped; a paused player is
     * left as it is.
     */
    private void stopMediaPlayer() {
        if (mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * Scores the four questions: finds the correct index in each shuffled list, locks all buttons,
     * colours the picks, shows the score out of 4 and, for local stories, stores the score if it
     * beats the saved one.
     */
    public void checkAnswers() {

        // Checks the first four entries of each list; if more than one were marked correct, the
        // highest index would win.
        if ((boolean) answers1.get(0).get("isCorrect")) {
            currentAnswer1 = 0;
        }

        if ((boolean) answers1.get(1).get("isCorrect")) {
            currentAnswer1 = 1;
        }

        if ((boolean) answers1.get(2).get("isCorrect")) {

            currentAnswer1 = 2;
        }

        if ((boolean) answers1.get(3).get("isCorrect")) {

            currentAnswer1 = 3;
        }


        if ((boolean) answers2.get(0).get("isCorrect")) {
            currentAnswer2 = 0;
        }

        if ((boolean) answers2.get(1).get("isCorrect")) {
            currentAnswer2 = 1;
        }

        if ((boolean) answers2.get(2).get("isCorrect")) {
            currentAnswer2 = 2;
        }

        if ((boolean) answers2.get(3).get("isCorrect")) {
            currentAnswer2 = 3;
        }

        if ((boolean) answers3.get(0).get("isCorrect")) {
            currentAnswer3 = 0;
        }

        if ((boolean) answers3.get(1).get("isCorrect")) {
            currentAnswer3 = 1;
        }

        if ((boolean) answers3.get(2).get("isCorrect")) {
            currentAnswer3 = 2;
        }

        if ((boolean) answers3.get(3).get("isCorrect")) {
            currentAnswer3 = 3;
        }

        if ((boolean) answers4.get(0).get("isCorrect")) {
            currentAnswer4 = 0;
        }

        if ((boolean) answers4.get(1).get("isCorrect")) {
            currentAnswer4 = 1;
        }

        if ((boolean) answers4.get(2).get("isCorrect")) {
            currentAnswer4 = 2;
        }

        if ((boolean) answers4.get(3).get("isCorrect")) {
            currentAnswer4 = 3;
        }


        // Locks every answer button so the result cannot be changed after checking; the loop bound
        // comes from group 1, so the other groups are expected to have as many buttons.
        for (int i = 0; i < radioFrom5Group1.getChildCount(); i++) {
            radioFrom5Group1.getChildAt(i).setEnabled(false);
            radioFrom5Group2.getChildAt(i).setEnabled(false);
            radioFrom5Group3.getChildAt(i).setEnabled(false);
            radioFrom5Group4.getChildAt(i).setEnabled(false);
        }

        // The checked button id is mapped back to its child index, which equals the answer list
        // index set up in concent; with nothing checked the id is -1 and the index is not used.
        int answerNum1 = radioFrom5Group1.indexOfChild(findViewById(radioFrom5Group1.getCheckedRadioButtonId()));
        int answerNum2 = radioFrom5Group2.indexOfChild(findViewById(radioFrom5Group2.getCheckedRadioButtonId()));
        int answerNum3 = radioFrom5Group3.indexOfChild(findViewById(radioFrom5Group3.getCheckedRadioButtonId()));
        int answerNum4 = radioFrom5Group4.indexOfChild(findViewById(radioFrom5Group4.getCheckedRadioButtonId()));


        // A right pick turns green and scores 1; a wrong pick turns red with the correct one
        // green; no pick only marks the correct one green.
        if (radioFrom5Group1.getCheckedRadioButtonId() != -1) {
            if ((boolean) answers1.get(answerNum1).get("isCorrect")) {
                ((RadioButton) radioFrom5Group1.getChildAt(answerNum1)).setTextColor(Color.GREEN);
                correctAnswers += 1;
            } else {
                ((RadioButton) radioFrom5Group1.getChildAt(currentAnswer1)).setTextColor(Color.GREEN);
                ((RadioButton) radioFrom5Group1.getChildAt(answerNum1)).setTextColor(Color.RED);
            }
        } else {
            ((RadioButton) radioFrom5Group1.getChildAt(currentAnswer1)).setTextColor(Color.GREEN);
        }


        if (radioFrom5Group2.getCheckedRadioButtonId() != -1) {

            if ((boolean) answers2.get(answerNum2).get("isCorrect")) {
                ((RadioButton) radioFrom5Group2.getChildAt(answerNum2)).setTextColor(Color.GREEN);
                correctAnswers += 1;
            } else {
                ((RadioButton) radioFrom5Group2.getChildAt(currentAnswer2)).setTextColor(Color.GREEN);
                ((RadioButton) radioFrom5Group2.getChildAt(answerNum2)).setTextColor(Color.RED);
            }
        } else {
            ((RadioButton) radioFrom5Group2.getChildAt(currentAnswer2)).setTextColor(Color.GREEN);
        }


        if (radioFrom5Group3.getCheckedRadioButtonId() != -1) {
            if ((boolean) answers3.get(answerNum3).get("isCorrect")) {
                ((RadioButton) radioFrom5Group3.getChildAt(answerNum3)).setTextColor(Color.GREEN);
                correctAnswers += 1;
            } else {
                ((RadioButton) radioFrom5Group3.getChildAt(currentAnswer3)).setTextColor(Color.GREEN);
                ((RadioButton) radioFrom5Group3.getChildAt(answerNum3)).setTextColor(Color.RED);
            }
        } else {
            ((RadioButton) radioFrom5Group3.getChildAt(currentAnswer3)).setTextColor(Color.GREEN);
        }

        if (radioFrom5Group4.getCheckedRadioButtonId() != -1) {
            if ((boolean) answers4.get(answerNum4).get("isCorrect")) {
                ((RadioButton) radioFrom5Group4.getChildAt(answerNum4)).setTextColor(Color.GREEN);
                correctAnswers += 1;
            } else {
                ((RadioButton) radioFrom5Group4.getChildAt(currentAnswer4)).setTextColor(Color.GREEN);
                ((RadioButton) radioFrom5Group4.getChildAt(answerNum4)).setTextColor(Color.RED);
            }
        } else {
            ((RadioButton) radioFrom5Group4.getChildAt(currentAnswer4)).setTextColor(Color.GREEN);
        }


        // For example two right picks show the result string followed by "2/4".
        Toast.makeText(this, getResources().getString(R.string.testErgebnis) + " " + correctAnswers + "/" + "4", Toast.LENGTH_SHORT).show();

        // Only stories stored in Room ("no") keep a score; net stories show the result but save
        // nothing.
        if (geschichten.getIsFromNet().equals("no")) {

            // Finds the Room entry with the same id; if several match, the last one is used.
            for (int i = 0; i < roomList.size(); i++) {
                if (roomList.get(i).getId().equals(retriveID)) {
                    roomListPosition = i;
                }
            }
            // Without a match, nothing is saved and no result is set.
            if (roomListPosition != -1) {

                int testScore = roomList.get(roomListPosition).getTestScore();
                id = roomList.get(roomListPosition).getStoryId();
                // Saves only an improvement, e.g. saved 2 and now 3 stores 3, while now 2 leaves
                // it unchanged.
                if (correctAnswers > testScore) {
                    long time = geschichten.getTime();
                    Story story = new Story(geschichten.getTitle(), geschichten.getBody(),
                            geschichten.getImg(), geschichten.getSound(), geschichten.getQuiz());
                    story.setId(geschichten.getId());
                    story.setCategory(level);
                    story.setTime(time);
                    story.setIsFromNet("no");
                    story.setTestScore(correctAnswers);
                    // Reuses the Room storyId so the update targets the existing row rather than a
                    // new one.
                    story.setStoryId(id);
                    storyViewModel.update(story);
                    // Also replaces the entry in the list LoadData returns for this level, so
                    // other screens see the new score without reloading.
                    loadData.getData(level).set(itemPosition, story);
                    // Returns the position to the caller so it can refresh that item.
                    Intent intent = new Intent();
                    intent.putExtra(POSITION, itemPosition);
                    setResult(RESULT_OK, intent);

                }
            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home stops audio and closes the screen; share opens a chooser with the app's share text;
     * true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                stopMediaPlayer();
                finish();
                break;

            case R.id.share:
                String shareBodyText = getResources().getString(R.string.share);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send)));
                break;

        }
        return true;
    }

    /**
     * True when an active network exists and is connected or connecting; with no active network at
     * all it returns false.
     */
    private boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    /**
     * Leaving the screen while audio plays pauses it and switches the controls to the paused
     * state, so returning shows play and a tap resumes from the saved position.
     */
    @Override
    protected void onPause() {
        if (mp != null && mp.isPlaying()) {
            state = true;
            play.setImageResource(R.drawable.play);
            mp.pause();
            sb.setProgress(mp.getCurrentPosition());
            sbSpeed.setEnabled(true);

        }
        super.onPause();
    }
}
