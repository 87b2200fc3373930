/*
 * Reads the text in an edit field aloud one sentence at a time with the platform TextToSpeech
 * engine, highlighting the sentence being spoken and showing percent complete on a slider.
 * splitContent cuts the trimmed text into sentences. Play speaks the sentence at sentenceIndex.
 * Each onDone callback advances the index, speaks the next sentence and moves the slider, and the
 * slider listener turns that into a new highlight. The click handlers, text watcher, slider and
 * engine callbacks all share sentences, sentenceCount, sentenceIndex and the isPlaying, isEdited
 * and isSelectEdited flags. The engine is rebuilt on each resume with language, rate and pitch
 * from SharedPreference, and the field's text is saved on pause and restored on create.
 */
package com.solrivik.texttospeech;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.solrivik.texttospeech.utility.SharedPreference;
import com.solrivik.texttospeech.utility.Utility;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, View.OnClickListener {
    /**
     * sentenceCount is the number of entries in sentences, and sentenceIndex is the index of the
     * sentence to speak next; play, seek and stop all move that index.
     */
    int sentenceCount;
    /**
     * Ranges from 0 to sentenceCount; a value equal to sentenceCount means the last sentence has
     * been spoken.
     */
    int sentenceIndex = 0;
    /**
     * Trimmed text the current sentences were split from; setSelectionText builds its spans over
     * this string, so sentence lengths are offsets into it.
     */
    String mainText = "";
    /**
     * Null until the first split, and set back to null by clearText.
     */
    List<String> sentences;
    boolean isPlaying = false;
    /**
     * Set by the text watcher on a user change and cleared whenever play or a slider move
     * re-splits the text; stopPlaying reads it.
     */
    boolean isEdited = false;
    /**
     * Raised by setSelectionText just before it replaces the field's text, so the watcher swallows
     * that one change instead of treating the highlight as a user edit.
     */
    boolean isSelectEdited = false;
    RelativeLayout adsLayout;
    ImageView playPauseImg;

    Slider seekBar;

    private TextToSpeech textToSpeech;
    /**
     * waitRLayout is the overlay shown while the engine initialises.
     */
    RelativeLayout playPauseRplView, stopRplView, resetRplView, settingsRplView, waitRLayout;
    EditText dataEtxt;

    private AdView adView;

    private Toolbar myToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreference sharedPreference = new SharedPreference(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The completion listener is empty; the banner itself is loaded at the end of onCreate.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Must run before setSupportActionBar and any use of a view, since it fills the view
        // fields.
        findViewById();

        setSupportActionBar(myToolbar);

        // Saves the device's language and country when either stored code is empty; onInit runs
        // the same check.
        if (sharedPreference.getLanguageCode().equals("") || sharedPreference.getCountryCode().equals("")) {
            Locale locale = Locale.getDefault();
            String countryCode = locale.getCountry();

            sharedPreference.setLanguageCode(locale.getLanguage());

            sharedPreference.setCountryCode(countryCode);
        }

        // Restores the text saved in onPause. The text watcher is attached later, so this does not
        // mark the text as edited.
        dataEtxt.setText(sharedPreference.getData());

        // The text is split only on a fresh start; otherwise sentences stays unset until play is
        // pressed.
        if (savedInstanceState == null) {
            if (dataEtxt.getText().length() > 0) {
                mainText = dataEtxt.getText().toString().trim();
                sentences = new ArrayList<>();
                sentences = splitContent(mainText);
                sentenceCount = sentences.size();

                // Puts the cursor at the end of the restored text.
                dataEtxt.setSelection(dataEtxt.getText().length());
                dataEtxt.requestFocus();
            }
        }

        // The slider listener is added further down, so this reset does not reach
        // onProgressChanged.
        seekBar.setValue(0);

        playPauseRplView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read on every press, pause included, so a later stop writes back the text as it
                // was at that press.
                mainText = dataEtxt.getText().toString().trim();

                if (!mainText.trim().equals("")) {
                    hideKeyBoard();
                    if (isPlaying) {
                        if (textToSpeech != null) {
                            textToSpeech.stop();
                        }
                    } else {
                        // Re-split on every play so edits made while paused are picked up;
                        // splitContent appends to the sentences field, so it must be a new list
                        // first. The edit is then taken in, so stop may write the plain text back.
                        sentences = new ArrayList<>();
                        sentences = splitContent(mainText);
                        sentenceCount = sentences.size();
                        isEdited = false;

                        // Restarts from the first sentence when the last run finished or the new
                        // text has fewer sentences; e.g. index 5 with 3 sentences becomes 0.
                        if (sentenceIndex >= sentenceCount) {
                            sentenceIndex = 0;
                            seekBar.setValue(0);
                        }
                        if (sentences.size() > 0) {
                            String sentence = getSentenceSkippingBlanks();
                            speak(sentence);
                            setSelectionText();
                        }

                    }

                    // Toggled after the branch, so pausing stops speech but keeps sentenceIndex,
                    // and the next press resumes there.
                    isPlaying = !isPlaying;
                    setPlayPauseButton();

                } else {
                    // Empty text leaves all playback state unchanged.
                    Toast toast = Toast.makeText(MainActivity.this, "Enter your text", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        dataEtxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Ignores the change made by setSelectionText and clears the flag for the next
                // one.
                if (isSelectEdited) {
                    isSelectEdited = false;
                    return;
                }

                // A user change pauses playback but keeps sentenceIndex, so the next play
                // re-splits and resumes at the same sentence number in the new text.
                isEdited = true;

                if (isPlaying) {
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                    }
                    isPlaying = !isPlaying;
                    setPlayPauseButton();
                }
            }
        });


        // fromUser is ignored, so values set from code take the same path as drags; Material's
        // Slider reports both. The float is cast down to an int.
        seekBar.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                onProgressChanged((int) value);
            }
        });
        // Keeps the returned banner so the lifecycle methods can pause, resume and destroy it.
        adView = Utility.loadBannerAd(adsLayout, this);
    }

    private void hideKeyBoard() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The catch covers a null current focus.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds every view field and sends stop, reset and settings to onClick; the play button has
     * its own listener in onCreate.
     */
    private void findViewById() {
        adsLayout = findViewById(R.id.admob_ads);
        playPauseImg = findViewById(R.id.play_pause_img);
        playPauseRplView = findViewById(R.id.play_pause_rpl_view);
        stopRplView = findViewById(R.id.stop_rpl_view);
        resetRplView = findViewById(R.id.reset_rpl_view);
        settingsRplView = findViewById(R.id.setting_rpl_view);
        myToolbar = findViewById(R.id.material_toolbar);
        seekBar = findViewById(R.id.seekBar1);
        dataEtxt = findViewById(R.id.data_etxt);
        waitRLayout = findViewById(R.id.rlayout_prgs);

        stopRplView.setOnClickListener(this);
        resetRplView.setOnClickListener(this);
        settingsRplView.setOnClickListener(this);
    }

    /**
     * Called after each change to isPlaying, so the icon shows the action the button will take.
     */
    private void setPlayPauseButton() {
        if (isPlaying) {
            playPauseImg.setImageResource(R.drawable.pause);
        } else {
            playPauseImg.setImageResource(R.drawable.play);
        }
    }

    /**
     * Halts the engine only while playing, but always rewinds to the first sentence and resets the
     * slider.
     */
    private void stopPlaying() {
        if (isPlaying) {
            if (textToSpeech != null) {
                textToSpeech.stop();
            }

            isPlaying = false;
            setPlayPauseButton();
        }
        sentenceIndex = 0;
        isSelectEdited = false;
        seekBar.setValue(0);

        // Writing the plain text back removes the highlight spans; it is skipped after a user
        // edit so that edit is not replaced.
        if (!isEdited) {
            dataEtxt.setText(mainText);
        }
    }

    /**
     * Empties the field, the saved text and all playback state, so a restart also shows an empty
     * field.
     */
    private void clearText() {
        this.sentenceCount = 0;
        this.sentenceIndex = 0;
        this.mainText = "";
        this.sentences = null;
        this.isPlaying = false;
        this.isEdited = false;
        this.isSelectEdited = false;

        dataEtxt.setText("");
        seekBar.setValue(0);
        new SharedPreference(this).setData("");
    }


    @Override
    protected void onResume() {
        super.onResume();
        setPlayPauseButton();
        if (this.adView != null) {
            this.adView.resume();
        }

        // A new engine is built on every resume, and onInit reloads language, rate and pitch, so
        // values saved in preferences apply each time the activity returns. The wait overlay stays
        // up until onInit hides it. The previous engine is shut down first, and onInit goes on
        // reading where it stopped.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        this.textToSpeech = new TextToSpeech(this, this);
        waitRLayout.setVisibility(View.VISIBLE);

    }

    /**
     * QUEUE_FLUSH drops anything already queued, so only one sentence is in the engine at a time.
     * The utterance id is what lets the progress listener's onDone fire; the listener never checks
     * its value.
     */
    public void speak(String text) {
        if (this.textToSpeech != null) {
            HashMap<String, String> params = new HashMap<>();

            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Data12345");
            this.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    /**
     * Builds a tag from the default locale, e.g. language "en" and country "US" give "en-US", and
     * an empty country gives just "en".
     */
    private String getDefaultLanguageCode() {
        Locale locale = Locale.getDefault();
        StringBuilder language = new StringBuilder(locale.getLanguage());
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            language.append("-").append(country);
        }
        return language.toString();
    }


    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            SharedPreference sharedPreference = new SharedPreference(this);
            // Starts from the default locale; a stored locale replaces it below, so the warning
            // further down is about the locale actually in use.
            int speechLang = textToSpeech.setLanguage(Locale.getDefault());
            if (sharedPreference.getLanguageCode().equals("") || sharedPreference.getCountryCode().equals("")) {
                Locale locale = Locale.getDefault();
                String countryCode = locale.getCountry();

                sharedPreference.setLanguageCode(locale.getLanguage());

                sharedPreference.setCountryCode(countryCode);
            } else {
                // Built from the stored codes, e.g. "fr" and "FR".
                Locale selectedLocale = new Locale(sharedPreference.getLanguageCode(), sharedPreference.getCountryCode());
                speechLang = textToSpeech.setLanguage(selectedLocale);
            }

            // Speed and pitch are stored in tenths, with 0 read as 1; e.g. a stored 10 gives rate
            // 1.0 and 15 gives 1.5.
            int speed = (sharedPreference.getSpeechSpeed() == 0 ? 1 : sharedPreference.getSpeechSpeed());
            textToSpeech.setSpeechRate((float) (0.1 * speed));
            int pitch = (sharedPreference.getSpeechPitch() == 0 ? 1 : sharedPreference.getSpeechPitch());
            textToSpeech.setPitch((float) (0.1 * pitch));


            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {
                    // UtteranceProgressListener callbacks arrive off the main thread, and the
                    // sentence index and list are shared with it, so all of this runs there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlaying) {
                                // Example: with 4 sentences, finishing index 3 makes it 4, so
                                // nothing is spoken, playback ends and the slider shows 100.
                                sentenceIndex = sentenceIndex + 1;
                                if (sentenceIndex < sentenceCount) {
                                    String sentence = getSentenceSkippingBlanks();
                                    speak(sentence);
                                }
                                if (sentenceIndex >= sentenceCount) {
                                    isPlaying = false;
                                    setPlayPauseButton();
                                }

                                if (sentenceCount != 0) {
                                    // Integer percent, e.g. index 2 of 5 gives 40.
                                    int progressComplete = (sentenceIndex * 100) / sentenceCount;
                                    // When the value changes, this reaches onProgressChanged,
                                    // which finds it equal to the current progress, so it only
                                    // moves the highlight to the sentence now being spoken.
                                    seekBar.setValue(progressComplete);
                                } else {
                                    seekBar.setValue(0);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {

                }
            });

            // Reading that was under way when onResume replaced the engine goes on with this one.
            if (isPlaying && sentenceIndex < sentenceCount) {
                speak(getSentenceSkippingBlanks());
            }

            // Either result means speech in that locale will not work, though the engine itself
            // started.
            if (speechLang == TextToSpeech.LANG_MISSING_DATA
                    || speechLang == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "Selected Language not supported for this device", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "Please install Text to Speech for voice", Toast.LENGTH_LONG).show();
        }
        // Hidden whatever the status, so a failed engine does not leave the screen blocked.
        waitRLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the sentence at sentenceIndex, moving the index past sentences that are only
     * whitespace so blank pieces are not sent to the engine.
     */
    private String getSentenceSkippingBlanks() {
        String sentence = "";
        while (true) {
            sentence = sentences.get(sentenceIndex);

            if (!sentence.trim().equals("")) {
                return sentence;
            }

            if (sentenceIndex >= sentenceCount) {
                return sentence;
            }
            sentenceIndex = sentenceIndex + 1;
        }
    }

    /**
     * stop then shutdown releases the engine before the activity goes; the banner is destroyed
     * too.
     */
    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    /**
     * Follows the same advance logic as onDone, but speaks the next sentence on the calling thread
     * and posts only the button and slider updates to the main thread.
     */
    @Override
    public void onUtteranceCompleted(String uttId) {

        if (isPlaying) {
            sentenceIndex++;
            if (sentenceIndex < sentenceCount) {
                String sentence = getSentenceSkippingBlanks();
                speak(sentence);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sentenceIndex >= sentenceCount) {
                        isPlaying = false;
                        setPlayPauseButton();
                    }

                    if (sentenceCount != 0) {
                        int progressComplete = (sentenceIndex * 100) / sentenceCount;
                        seekBar.setValue(progressComplete);
                    } else {
                        seekBar.setValue(0);
                    }
                }
            });
        }
    }

    /**
     * Splits on sentence boundaries with US rules. The pieces are contiguous substrings covering
     * the whole source, so their lengths add up to character offsets used by setSelectionText.
     * Appends into the sentences field rather than a local list.
     */
    private List<String> splitContent(String source) {
        // Uses US rules whatever speech language is chosen. Trailing spaces stay with the sentence
        // before them; e.g. "Hi. Bye." gives "Hi. " and "Bye.".
        Locale currentLocale = Locale.US;
        BreakIterator boundary = BreakIterator.getSentenceInstance(currentLocale);
        boundary.setText(source);
        int start = boundary.first();
        for (int end = boundary.next();
             end != BreakIterator.DONE;
             start = end, end = boundary.next()) {
            // Prints each piece to standard output as it is added.
            System.out.println("=" + source.substring(start, end));
            sentences.add(source.substring(start, end));
        }
        return sentences;
    }

    /**
     * Re-splits first if the user changed the text, so the index and slider math use the current
     * sentences.
     */
    public void onProgressChanged(int value) {
        if (isEdited) {
            isEdited = false;
            mainText = dataEtxt.getText().toString().trim();
            sentences = new ArrayList<>();
            sentences = splitContent(mainText);
            sentenceCount = sentences.size();

            if (this.sentenceIndex >= sentenceCount) {
                sentenceIndex = 0;
                seekBar.setValue(0);
            }
        }

        // A value of 0 or an empty list skips seeking but still redraws the highlight below.
        if (value != 0 && sentenceCount != 0) {
            int currentProgress = (sentenceIndex * 100) / sentenceCount;


            // Example: 10 sentences at value 35 give index 3; if the current index is 2, progress
            // 20 differs from 35, so speech stops and the index jumps to 3. Value 100 gives an
            // index equal to sentenceCount, which the next play resets to 0.
            int seekIndex = (sentenceCount * value) / 100;

            if (!(currentProgress == value)) {
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }
                // Seeking pauses playback; pressing play resumes at the chosen sentence.
                this.sentenceIndex = seekIndex;
                if (this.isPlaying) {
                    this.isPlaying = !isPlaying;
                    setPlayPauseButton();
                }
            }
        }
        setSelectionText();
    }

    /**
     * Highlights sentences[sentenceIndex] in mainText. Past the end, pos and endPos stay 0 and
     * nothing is highlighted.
     */
    private void setSelectionText() {
        isSelectEdited = true;
        int pos = 0;

        int endPos = 0;

        if (sentenceIndex < sentenceCount) {
            // calculate the sentence start position in the full text
            for (int i = 0; i < sentenceIndex; i++) {
                // Sums the lengths of earlier pieces; e.g. with "Hi. " and "Bye." at index 1, pos
                // is 4 and endPos is 8.
                pos = pos + sentences.get(i).length();
            }
            // calculate end position
            endPos = pos + sentences.get(sentenceIndex).length();

        }

        // Bold, underline and yellow are applied over the same range.
        Spannable spannable = new SpannableString(mainText);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spannable.setSpan(boldSpan, pos, endPos, 0);

        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(underlineSpan, pos, endPos, 0);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.YELLOW);
        spannable.setSpan(foregroundColorSpan, pos, endPos, 0);

        // Fires the text watcher, which uses up the isSelectEdited flag set above.
        dataEtxt.setText(spannable);
        // Selecting the range also scrolls the field to the current sentence.
        dataEtxt.setSelection(pos, endPos);
    }


    @Override
    public void onClick(View v) {

        if (v == stopRplView) {
            stopPlaying();
        } else if (v == settingsRplView) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (v == resetRplView) {
            // Reset does nothing on empty text; otherwise it pauses speech and clears only if the
            // dialog is confirmed.
            if (!dataEtxt.getText().toString().trim().equals("")) {
                if (isPlaying) {
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                    }
                    isPlaying = !isPlaying;
                    setPlayPauseButton();
                }
                showClearWarningDialog();
            }
        }
    }

    /**
     * Back goes through this dialog, and only "Yes" finishes the activity.
     */
    private void showQuitDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog);
        builder.setMessage("Do you want to quit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * clearText runs only on "Yes"; "No" leaves the text and the paused state as they are.
     */
    private void showClearWarningDialog() {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_App_MaterialAlertDialog);
        alertDialog.setMessage("Do you want clear this Text ?");

        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearText();
                    }
                });

        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        SharedPreference sharedPreference = new SharedPreference(this);
        // toString drops the highlight spans, so only plain text is stored and onCreate restores
        // it on the next launch.
        sharedPreference.setData(dataEtxt.getText().toString());
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    /**
     * Replaces the default back action with the quit confirmation.
     */
    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when there is no
     * connectivity service or none is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the toolbar with the more_menu entries handled below.
        getMenuInflater().inflate(R.menu.more_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each entry hands off to a Utility helper; other ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.nav_more_app:
                Utility.moreApps(this);
                break;
            case R.id.nav_share:
                Utility.appShare(this);
                break;
            case R.id.nav_rating:
                Utility.appRating(this);
                break;
            case R.id.nav_about:
                Utility.showAboutPage(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
