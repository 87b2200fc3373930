/*
 * Drives the main screen under Robolectric: each test builds the activity, hands the shadow
 * text-to-speech engine an init status, then works the play, stop, clear, menu and settings
 * controls and checks what the engine was asked to speak, the bold span in the editor, the slider
 * position and the play button image. Locale, speed, pitch and text are saved through
 * SharedPreference, so one run of the screen can set up the next. Sentences only advance when the
 * test runs main-looper tasks, so the order of clicks and looper calls decides where playback
 * stands when each assertion runs.
 */
package com.solrivik.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.material.slider.Slider;
import com.solrivik.texttospeech.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Four sentences, each keeping its trailing space: "One. " is [0,5), "Two. " [5,10), "Three. "
     * [10,17) and "Four." [17,22); the highlight offsets and spoken strings asserted below follow
     * this split.
     */
    private static final String TEXT = "One. Two. Three. Four.";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The first start saves the device's default locale, so the engine must report it
        // available or every test would see the unsupported-language toast that the first test
        // asserts is absent.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    /** Closes the screen, so that it takes no later test's night mode switch. */
    @After
    public void closeScreen() {
        controller.close();
    }

    /** Starts the screen as the launcher does and lets the engine report that it is ready. */
    private void start(int initStatus) {
        // A test may call start twice (the init test does), so the earlier screen is closed before
        // a new one replaces it.
        if (controller != null) {
            controller.close();
        }
        // setup() runs the screen through create, start and resume, which is where it makes its
        // engine.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The test delivers the engine's init status itself through the listener the screen
        // registered, so setup can pick success or failure.
        engine().getOnInitListener().onInit(initStatus);
    }

    private void startWithText(String text) {
        start(TextToSpeech.SUCCESS);
        editor().setText(text);
        // Runs the main-thread work queued by the text change, so playback starts from settled
        // text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowTextToSpeech engine() {
        // The most recently created engine; after a pause and resume this is the new one, not the
        // one the screen began with.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private EditText editor() {
        return activity.findViewById(R.id.data_etxt);
    }

    private Slider slider() {
        return activity.findViewById(R.id.seekBar1);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Runs the engine's onStart and onDone for the sentence being spoken. */
    private void finishSentence() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Exactly two tasks: idling instead would also run the next sentences, since each finished
        // sentence makes the screen speak the following one, as the idle in the play test shows.
        looper.runOneTask();
        looper.runOneTask();
    }

    /** The highlighted part of the editor as {start, end}, or null when nothing is highlighted. */
    private int[] highlight() {
        Editable text = editor().getText();
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        // Only the first StyleSpan is read; the screen is expected to keep at most one.
        return spans.length == 0 ? null : new int[]{text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])};
    }

    private int playButtonImage() {
        ImageView image = activity.findViewById(R.id.play_pause_img);
        // Compares the resource id the drawable was made from, which is how the play and pause
        // images are told apart.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        // The button's handler may post work to the main thread, so it is run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startRestoresSavedTextAndGivesSavedSettingsToTheEngine() {
        start(TextToSpeech.SUCCESS);
        SharedPreference preference = new SharedPreference(activity);
        assertEquals(Locale.getDefault().getLanguage(), preference.getLanguageCode());
        assertEquals(Locale.getDefault().getCountry(), preference.getCountryCode());
        preference.setLanguageCode("fr");
        preference.setCountryCode("FR");
        preference.setSpeechSpeed(15);
        preference.setSpeechPitch(8);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        editor().setText("Saved text.");
        controller.close();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Text comes back before the engine is ready, while the wait layout still shows.
        assertEquals("Saved text.", editor().getText().toString());
        View wait = activity.findViewById(R.id.rlayout_prgs);
        assertEquals(View.VISIBLE, wait.getVisibility());
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(Locale.FRANCE, engine().getCurrentLanguage());
        // mParams is private, hence reflection; saved speed 15 becomes rate 150 and pitch 8
        // becomes 80, i.e. tenths times ten.
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(80, params.getInt("pitch"));
        assertEquals(View.GONE, wait.getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void initReportsAnUnsupportedLanguageAndAMissingEngine() {
        // The activity is only built, not set up, to get a Context; with xx-YY already saved, the
        // start uses it rather than the default.
        SharedPreference preference = new SharedPreference(Robolectric.buildActivity(MainActivity.class).get());
        preference.setLanguageCode("xx");
        preference.setCountryCode("YY");
        start(TextToSpeech.SUCCESS);
        assertEquals("Selected Language not supported for this device", ShadowToast.getTextOfLatestToast());

        // Engine failure gives its own toast and still hides the wait layout.
        start(TextToSpeech.ERROR);
        assertEquals("Please install Text to Speech for voice", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.rlayout_prgs).getVisibility());
    }

    @Test
    public void playReadsSentenceBySentenceAndStartsOverAfterTheEnd() {
        startWithText(TEXT);
        click(R.id.play_pause_rpl_view);
        assertEquals(Collections.singletonList("One. "), engine().getSpokenTextList());
        assertEquals(R.drawable.pause, playButtonImage());
        assertEquals(0, highlight()[0]);
        assertEquals(5, highlight()[1]);

        finishSentence();
        assertEquals("Two. ", engine().getLastSpokenText());
        assertEquals(5, highlight()[0]);
        assertEquals(10, highlight()[1]);
        assertEquals(25f, slider().getValue(), 0f);

        // Idling runs every remaining onStart and onDone pair until the text ends.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("One. ", "Two. ", "Three. ", "Four."), engine().getSpokenTextList());
        assertEquals(100f, slider().getValue(), 0f);
        assertEquals(R.drawable.play, playButtonImage());

        // Play after the end starts again at "One. " with the slider back at 0.
        click(R.id.play_pause_rpl_view);
        assertEquals("One. ", engine().getLastSpokenText());
        assertEquals(0f, slider().getValue(), 0f);
    }

    @Test
    public void playWithoutTextAsksForText() {
        // Whitespace alone counts as no text: a toast, nothing spoken, the button stays on play.
        startWithText("   ");
        click(R.id.play_pause_rpl_view);
        assertEquals("Enter your text", ShadowToast.getTextOfLatestToast());
        assertTrue(engine().getSpokenTextList().isEmpty());
        assertEquals(R.drawable.play, playButtonImage());
    }

    @Test
    public void pauseStopsAndPlayResumesAtTheSameSentence() {
        startWithText(TEXT);
        click(R.id.play_pause_rpl_view);
        finishSentence();
        click(R.id.play_pause_rpl_view);
        assertTrue(engine().isStopped());
        assertEquals(R.drawable.play, playButtonImage());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, engine().getSpokenTextList().size());

        click(R.id.play_pause_rpl_view);
        assertEquals("Two. ", engine().getLastSpokenText());
    }

    @Test
    public void comingBackWhilePlayingShutsTheOldEngineDownAndReadsOnWithTheNewOne() {
        startWithText(TEXT);
        click(R.id.play_pause_rpl_view);
        finishSentence();
        ShadowTextToSpeech old = engine();
        controller.pause().resume();
        assertTrue(old.isShutdown());
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList("Two. "), engine().getSpokenTextList());
        assertEquals(R.drawable.pause, playButtonImage());
    }

    @Test
    public void stopGoesBackToTheFirstSentenceAndRemovesTheHighlight() {
        startWithText(TEXT);
        click(R.id.play_pause_rpl_view);
        click(R.id.stop_rpl_view);
        assertTrue(engine().isStopped());
        assertNull(highlight());
        assertEquals(TEXT, editor().getText().toString());
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.play_pause_rpl_view);
        finishSentence();
        click(R.id.stop_rpl_view);
        assertEquals(0f, slider().getValue(), 0f);
        assertNull(highlight());
        assertEquals(R.drawable.play, playButtonImage());
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.play_pause_rpl_view);
        assertEquals("One. ", engine().getLastSpokenText());
    }

    @Test
    public void seekMovesToTheSentenceAtThatPercentage() {
        startWithText(TEXT);
        click(R.id.play_pause_rpl_view);
        slider().setValue(50);
        assertTrue(engine().isStopped());
        assertEquals(R.drawable.play, playButtonImage());
        assertEquals(10, highlight()[0]);
        assertEquals(17, highlight()[1]);
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.play_pause_rpl_view);
        assertEquals("Three. ", engine().getLastSpokenText());

        slider().setValue(99);
        click(R.id.play_pause_rpl_view);
        assertEquals("Four.", engine().getLastSpokenText());
    }

    @Test
    public void editingWhilePlayingPausesAndPlayReadsTheEditedText() {
        startWithText(TEXT);
        click(R.id.play_pause_rpl_view);
        editor().setText("Changed text.");
        assertTrue(engine().isStopped());
        assertEquals(R.drawable.play, playButtonImage());
        shadowOf(Looper.getMainLooper()).idle();

        click(R.id.play_pause_rpl_view);
        assertEquals("Changed text.", engine().getLastSpokenText());
    }

    @Test
    public void clearAsksFirstAndEmptiesEditorSliderAndSavedText() {
        startWithText(TEXT);
        controller.pause().resume();
        slider().setValue(50);
        click(R.id.reset_rpl_view);
        assertEquals("Do you want clear this Text ?", dialogMessage(latestDialog()));
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(TEXT, editor().getText().toString());

        click(R.id.reset_rpl_view);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", editor().getText().toString());
        assertEquals(0f, slider().getValue(), 0f);
        assertEquals("", new SharedPreference(activity).getData());

        // Resetting the dialog record shows that with an empty editor the clear button opens no
        // dialog at all.
        ShadowDialog.reset();
        click(R.id.reset_rpl_view);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeQuitting() {
        start(TextToSpeech.SUCCESS);
        activity.onBackPressed();
        assertEquals("Do you want to quit?", dialogMessage(latestDialog()));
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuAndSettingsButtonOpenTheirPages() {
        start(TextToSpeech.SUCCESS);
        shadowOf(activity).clickMenuItem(R.id.nav_more_app);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().contains("/store/apps/developer"));

        shadowOf(activity).clickMenuItem(R.id.nav_share);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + BuildConfig.APPLICATION_ID));

        shadowOf(activity).clickMenuItem(R.id.nav_rating);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().endsWith("details?id=" + BuildConfig.APPLICATION_ID));

        shadowOf(activity).clickMenuItem(R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(R.id.setting_rpl_view);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerGoesIntoTheAdsLayout() {
        start(TextToSpeech.SUCCESS);
        RelativeLayout ads = activity.findViewById(R.id.admob_ads);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    private NetworkInfo network(int type, NetworkInfo.State state) {
        // The detailed state is chosen to match the coarse state, so the info reads as a connected
        // or a disconnected network.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void isConnectingToInternetAnswersWhetherANetworkIsConnectedOnBothScreens() {
        start(TextToSpeech.SUCCESS);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.isConnectingToInternet());
        assertFalse(settings.get().isConnectingToInternet());

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(activity.isConnectingToInternet());
        assertTrue(settings.get().isConnectingToInternet());
        settings.close();
    }
}
