/*
 * Exercises the settings and about screens: the saved locale, speed and pitch shown on open, the
 * suggestion list and picking a locale from it, the sliders, the theme radio buttons, reset with
 * confirmation, and the rows that start other pages. Preferences are written through
 * SharedPreference before a screen opens and read back after each action; where a setting must
 * reach speech, the main screen is opened and its engine's init is run by hand so its locale and
 * parameters can be checked. Every screen opened through open is closed after the test.
 */
package com.solrivik.texttospeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.slider.Slider;
import com.solrivik.texttospeech.adapter.ContentAdapter;
import com.solrivik.texttospeech.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutTest {
    /**
     * Every controller made by open, so the after-test hook can close them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;

    private <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        opened.add(screen);
        return screen;
    }

    /** Closes every screen the test opened, so that none takes a later test's night mode switch. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.close();
        }
    }

    /** Saves a locale as the main screen does on its first start. */
    private SharedPreference save(String language, String country) {
        // Built but not set up: it only supplies a Context, so nothing runs on this screen and the
        // values are in place before the screen under test reads them.
        SharedPreference preference = new SharedPreference(Robolectric.buildActivity(SettingsActivity.class).get());
        preference.setLanguageCode(language);
        preference.setCountryCode(country);
        return preference;
    }

    private void save(String language, String country, int speed, int pitch) {
        SharedPreference preference = save(language, country);
        preference.setSpeechSpeed(speed);
        preference.setSpeechPitch(pitch);
    }

    private SharedPreference preference() {
        // A new object per call, so each check reads what is currently saved.
        return new SharedPreference(settings);
    }

    private void openSettings() {
        controller = open(SettingsActivity.class);
        settings = controller.get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AutoCompleteTextView field() {
        return settings.findViewById(R.id.ted_acct_AccountName);
    }

    private void assertShown(String label, String language, String country, String code, String speed, String pitch) {
        assertEquals(label, field().getText().toString());
        assertEquals(language, text(settings, R.id.language_txt));
        assertEquals(country, text(settings, R.id.country_txt));
        assertEquals(code, text(settings, R.id.code_txt));
        assertEquals(speed, text(settings, R.id.speed_txt));
        assertEquals(pitch, text(settings, R.id.pitch_txt));
    }

    /** Runs the filter's worker thread and then the main thread, as a typed character does. */
    private void idleAll() {
        // The locale filter works on another looper; the main looper runs last because filter
        // results are published there.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; y is fixed at 10 and no meta keys are set.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** Taps the slider at the given fraction of its width, as a finger does. */
    private void tap(Slider slider, float fraction) {
        // Down then up at one x, so the slider receives a whole tap and its release.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * fraction);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * fraction);
    }

    private void clickToolbarBack(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.material_toolbar);
        // The toolbar's navigation button is an ImageButton child, so each one found is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Activity activity, int clickedId) {
        activity.findViewById(clickedId).performClick();
        // Takes the intent off the queue, so consecutive calls each return the intent of their own
        // click.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowTheSavedLocaleSpeedAndPitch() {
        save("en", "US");
        openSettings();
        assertShown("English, United States", "English", "United States", "en-US", "1.0", "1.0");

        save("de", "DE", 15, 8);
        openSettings();
        assertShown("German, Germany", "German", "Germany", "de-DE", "1.5", "0.8");
        assertEquals(1.5f, ((Slider) settings.findViewById(R.id.speed_seekbar)).getValue(), 0f);
    }

    @Test
    public void typedTextSuggestsMatchingLocalesAndThePickedOneReachesTheEngine() {
        save("en", "US");
        openSettings();
        ContentAdapter adapter = (ContentAdapter) field().getAdapter();
        adapter.getFilter().filter("");
        idleAll();
        int all = adapter.getCount();
        field().setText("fRANCE");
        idleAll();
        assertTrue(adapter.getCount() > 1 && adapter.getCount() < all);
        int french = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            String label = adapter.getItem(i).toString();
            assertTrue(label, label.toUpperCase().contains("FRANCE"));
            if (label.equals("French, France")) {
                french = i;
            }
        }
        // A touch opens the suggestion list before an item can be selected and completed.
        touch(field(), MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idle();
        field().setListSelection(french);
        field().performCompletion();
        assertEquals("fr", preference().getLanguageCode());
        assertEquals("FR", preference().getCountryCode());
        assertEquals("French", text(settings, R.id.language_txt));
        assertEquals("France", text(settings, R.id.country_txt));
        assertEquals("fr-FR", text(settings, R.id.code_txt));

        open(MainActivity.class);
        // French must be reported available for the engine to take the saved locale on init.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.FRANCE, engine.getCurrentLanguage());
    }

    @Test
    public void endIconEmptiesTheFieldAndKeepsTheSavedLocale() {
        save("en", "US");
        openSettings();
        settings.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals("", field().getText().toString());
        assertEquals("en", preference().getLanguageCode());
        assertEquals("US", preference().getCountryCode());
    }

    @Test
    public void releasedSlidersSaveTenthsThatReachTheEngine() {
        openSettings();
        tap(settings.findViewById(R.id.speed_seekbar), 1f);
        tap(settings.findViewById(R.id.pitch_seekbar), 0f);
        assertEquals(20, preference().getSpeechSpeed());
        assertEquals("2.0", text(settings, R.id.speed_txt));
        assertEquals(1, preference().getSpeechPitch());
        assertEquals("0.1", text(settings, R.id.pitch_txt));

        open(MainActivity.class);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        assertEquals(200, params.getInt("rate"));
        assertEquals(10, params.getInt("pitch"));
    }

    private int nightMode() {
        // Only the night bits of uiMode are kept, for comparison with the yes and no constants.
        return controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void themeChoiceIsSavedAppliedAndCheckedNextTime() {
        openSettings();
        assertTrue(((RadioButton) settings.findViewById(R.id.light_mode_rdo)).isChecked());
        settings.findViewById(R.id.dark_mode_rdo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preference().isDarkModeOn());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode());
        controller.close();

        openSettings();
        assertTrue(((RadioButton) settings.findViewById(R.id.dark_mode_rdo)).isChecked());
        settings.findViewById(R.id.light_mode_rdo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preference().isDarkModeOn());
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode());
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaults() {
        save("de", "DE", 15, 8);
        openSettings();
        settings.findViewById(R.id.reset_settings).performClick();
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("de", preference().getLanguageCode());
        assertEquals(15, preference().getSpeechSpeed());

        settings.findViewById(R.id.reset_settings).performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Locale.getDefault().getLanguage(), preference().getLanguageCode());
        assertEquals(Locale.getDefault().getCountry(), preference().getCountryCode());
        assertEquals(10, preference().getSpeechSpeed());
        assertEquals(10, preference().getSpeechPitch());
        assertShown("English, United States", "English", "United States", "en-US", "1.0", "1.0");
        assertEquals(1f, ((Slider) settings.findViewById(R.id.pitch_seekbar)).getValue(), 0f);
    }

    @Test
    public void settingsRowsOpenTheirPagesAndBackCloses() {
        openSettings();
        assertEquals(AboutActivity.class.getName(), started(settings, R.id.about_rlay).getComponent().getClassName());
        Intent share = started(settings, R.id.share_rlay).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(started(settings, R.id.more_app_rlay).getDataString().contains("/store/apps/developer"));
        assertTrue(started(settings, R.id.rate_rlayout).getDataString().endsWith("details?id=" + BuildConfig.APPLICATION_ID));

        clickToolbarBack(settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensMailPrivacyAndWebsite() {
        AboutActivity about = open(AboutActivity.class).get();
        assertEquals("Version 1.8", text(about, R.id.version_txt));

        Intent chooser = started(about, R.id.mail_txt);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + text(about, R.id.mail_txt), mail.getDataString());
        assertEquals(about.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals("http://www.sample-site.example/privacy.html", started(about, R.id.privacy_txt).getDataString());
        assertEquals("http://www.sample-site.example", started(about, R.id.website_txt).getDataString());

        clickToolbarBack(about);
        assertTrue(about.isFinishing());
    }
}
