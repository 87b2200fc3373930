/*
 * Runs the text-to-speech settings screen: it restores the stored theme before inflating, fills a
 * searchable list of device locales, and binds two sliders to stored pitch and speed. Pitch and
 * speed are stored as integers in tenths and shown as one-decimal floats, so 10 is shown as 1.0.
 * Picking a locale, releasing a slider or toggling the theme writes straight to SharedPreference.
 * A reset dialog restores the defaults and refreshes the same views. The banner ad created at the
 * end of onCreate gets the activity's resume, pause and destroy calls.
 */
package com.solrivik.texttospeech;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.solrivik.texttospeech.adapter.ContentAdapter;
import com.solrivik.texttospeech.bean.TTSLocale;
import com.solrivik.texttospeech.utility.SharedPreference;
import com.solrivik.texttospeech.utility.Utility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Every view and listener is wired in onCreate, and the other methods rely on the fields it fills.
 */
public class SettingsActivity extends AppCompatActivity {
    private AppCompatAutoCompleteTextView ttsAutoCompleteLng;
    /**
     * Built once in onCreate and reused by the reset dialog, so both search the same entries in
     * the same order.
     */
    ArrayList<TTSLocale> ttsLocales;
    RelativeLayout aboutRlay, shareRlay, moreAppRlay, rateRlay;
    private Toolbar myToolbar;
    Slider speedSeekbar, pitchSeekbar;
    /**
     * Holds the filtered view of ttsLocales; item clicks index into its filtered list, not into
     * ttsLocales.
     */
    ContentAdapter contentAdapter;
    Button resetBtn;
    TextView speechTxt, pitchTxt, countryTxt,languageTxt, codeTxt;
    TextInputLayout tilayAccountName;
    ImageView clearAutoCompleteImg;
    RadioGroup themeRadioGroup;
    SharedPreference sharedPreference;
    RelativeLayout adsLayout;
    /**
     * Kept so the lifecycle callbacks can forward resume, pause and destroy; each callback
     * null-checks it first.
     */
    private AdView adView;
    RadioButton lightRadioBtn, darkRadioBtn;

    /**
     * Order matters: the night mode must be set before super.onCreate, and the radio button must
     * be checked before the theme listener exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean darkMode;
        sharedPreference = new SharedPreference(this);
        darkMode = sharedPreference.isDarkModeOn();
        // Setting the default night mode before super.onCreate lets the layout inflated below use
        // the stored theme from the start.
        if (darkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        themeRadioGroup = findViewById(R.id.theme_rgroup);
        lightRadioBtn = findViewById(R.id.light_mode_rdo);
        darkRadioBtn = findViewById(R.id.dark_mode_rdo);
        pitchTxt = findViewById(R.id.pitch_txt);
        speechTxt = findViewById(R.id.speed_txt);
        speedSeekbar = findViewById(R.id.speed_seekbar);
        pitchSeekbar = findViewById(R.id.pitch_seekbar);
        myToolbar = findViewById(R.id.material_toolbar);
        ttsAutoCompleteLng = findViewById(R.id.ted_acct_AccountName);
        tilayAccountName = findViewById(R.id.tilay_AccountName);
        resetBtn = findViewById(R.id.reset_settings);
        adsLayout = findViewById(R.id.admob_ads);
        aboutRlay = findViewById(R.id.about_rlay);
        shareRlay = findViewById(R.id.share_rlay);
        moreAppRlay = findViewById(R.id.more_app_rlay);
        rateRlay = findViewById(R.id.rate_rlayout);
        countryTxt = findViewById(R.id.country_txt);
        languageTxt = findViewById(R.id.language_txt);
        codeTxt = findViewById(R.id.code_txt);

        // This runs before the change listener is attached at the radio group, so restoring the
        // check does not write the preference again or re-apply night mode.
        if (darkMode) {
            darkRadioBtn.setChecked(true);
        } else {
            lightRadioBtn.setChecked(true);
        }

        // The end icon only clears the field; the saved locale stays as it was until another item
        // is picked from the list.
        tilayAccountName.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ttsAutoCompleteLng.setText("");
            }
        });

        // Each choice is saved first and then applied as the app-wide default night mode, which
        // can recreate running AppCompat activities.
        themeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.light_mode_rdo) {
                sharedPreference.setDarkModeOn(false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else if (checkedId == R.id.dark_mode_rdo) {
                sharedPreference.setDarkModeOn(true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        });

        aboutRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showAboutPage(SettingsActivity.this);
            }
        });
        shareRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.appShare(SettingsActivity.this);
            }
        });
        moreAppRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.moreApps(SettingsActivity.this);
            }
        });
        rateRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.appRating(SettingsActivity.this);
            }
        });
        setSupportActionBar(myToolbar);

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmDialog();
            }
        });

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ttsAutoCompleteLng.getEditableText();
            }
        };

        ttsAutoCompleteLng.addTextChangedListener(textWatcher);
        // ids start at 1; selectedIndex is the list position of the saved locale
        int nextLocaleId = 1;
        int selectedIndex = 0;
        ttsLocales = new ArrayList<>();
        String currentLocalText = "";
        // Locales with an empty country or language are skipped, so language-only entries such as
        // a bare language code never appear.
        Locale[] localesValues = Locale.getAvailableLocales();
        for (Locale locale : localesValues) {
            // A MissingResourceException drops only that locale, and because nextLocaleId has not
            // advanced yet, the ids of later entries stay contiguous.
            try {
                String tempCountry = locale.getCountry();
                String tempLanguage = locale.getLanguage();
                String tempDisplayLanguage= locale.getDisplayLanguage();
                String tempDisplayCountry= locale.getDisplayCountry();
                String tempTextToTheLbl = locale.getDisplayLanguage() + ", " + locale.getDisplayCountry();
                if (!"".equals(tempCountry) && !"".equals(tempLanguage) && !"".equals(tempTextToTheLbl)) {
                    // The id is the 1-based position in ttsLocales, stored as a string.
                    TTSLocale ttsLocale = new TTSLocale(tempLanguage, tempCountry, nextLocaleId + "", tempTextToTheLbl,tempDisplayLanguage,tempDisplayCountry);
                    ttsLocales.add(ttsLocale);
                    // Because nextLocaleId only advances for added entries, nextLocaleId - 1
                    // is this entry's index in ttsLocales. With no match, selectedIndex stays 0
                    // and currentLocalText stays "", so the labels show the first entry while the
                    // field text is empty.
                    if (tempCountry.equals(sharedPreference.getCountryCode()) && tempLanguage.equals(sharedPreference.getLanguageCode())) {
                        selectedIndex = nextLocaleId - 1;
                        currentLocalText = ttsLocale.toString();
                    }
                    nextLocaleId++;
                }
            } catch (MissingResourceException e) {

            }
        }
        contentAdapter = new ContentAdapter(SettingsActivity.this, ttsLocales);
        // A threshold of 1 starts filtering after the first typed character.
        ttsAutoCompleteLng.setThreshold(1);
        ttsAutoCompleteLng.setAdapter(contentAdapter);
        // This guards the empty-list case: selectedIndex is 0 there, and get(0) would throw, so
        // the labels keep their layout text.
        if (ttsLocales.size() > selectedIndex) {
            ttsAutoCompleteLng.setText(currentLocalText);
           countryTxt.setText(ttsLocales.get(selectedIndex).getDisplayCountry());
            languageTxt.setText(ttsLocales.get(selectedIndex).getDisplayLanguage());
            codeTxt.setText(ttsLocales.get(selectedIndex).getLanguage() + "-" + ttsLocales.get(selectedIndex).getCountry());

        }
        // The stored pitch is in tenths, so 10 becomes 10 * 0.1 = 1.0000000000000002, which
        // formats to "1.0" and parses to 1.0f. Locale.US keeps the decimal point a '.', which
        // parseFloat requires.
        float pitchFloat = Float.parseFloat(String.format(Locale.US, "%.1f", sharedPreference.getSpeechPitch() * 0.1));
        pitchSeekbar.setValue(pitchFloat);
        float speedFloat = Float.parseFloat(String.format(Locale.US, "%.1f", sharedPreference.getSpeechSpeed() * 0.1));
        speedSeekbar.setValue(speedFloat);

        // The label uses the same one-decimal text as the slider value, so both show 1.0 for a
        // stored 10.
        pitchTxt.setText(String.format(Locale.US, "%.1f", sharedPreference.getSpeechPitch() * 0.1));
        speechTxt.setText(String.format(Locale.US, "%.1f", sharedPreference.getSpeechSpeed() * 0.1));

        // The dropdown opens on any touch, even with an empty field. Returning false lets the
        // default handling still place the cursor and take focus.
        ttsAutoCompleteLng.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                ttsAutoCompleteLng.setCursorVisible(true);
                ttsAutoCompleteLng.showDropDown();
                return false;
            }
        });

        ttsAutoCompleteLng.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the adapter's filtered list, so the locale is looked up
                // there. The size check skips clicks whose position is past its end. The field
                // text itself is filled by the autocomplete view.
                if (contentAdapter != null && contentAdapter.getContentItemsFilter() != null && contentAdapter.getContentItemsFilter().size() > position) {
                    TTSLocale ttsLocale = contentAdapter.getContentItemsFilter().get(position);
                    SharedPreference sp = new SharedPreference(SettingsActivity.this);
                    sp.setCountryCode(ttsLocale.getCountry());
                    sp.setLanguageCode(ttsLocale.getLanguage());
                    countryTxt.setText(ttsLocale.getDisplayCountry());
                    languageTxt.setText(ttsLocale.getDisplayLanguage());
                    codeTxt.setText(ttsLocale.getLanguage() + "-" + ttsLocale.getCountry());
                }
            }
        });
        speedSeekbar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                // The slider's float is turned back into tenths by truncation, not rounding, e.g.
                // 1.5 becomes 15. The value is saved only when the touch ends, not while dragging.
                int position = (int) (slider.getValue() * 10);
                SharedPreference sharedPreference = new SharedPreference(SettingsActivity.this);
                sharedPreference.setSpeechSpeed(position);
                // The label shows the raw float text, e.g. "1.5", unlike the %.1f formatting used
                // at startup.
                speechTxt.setText(String.valueOf(slider.getValue()));
            }
        });

        pitchSeekbar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                // This uses the same tenths conversion as the speed slider: 0.5 is saved as 5.
                int position = (int) (slider.getValue() * 10);

                SharedPreference sharedPreference = new SharedPreference(SettingsActivity.this);
                sharedPreference.setSpeechPitch(position);
                pitchTxt.setText(String.valueOf(slider.getValue()));
            }
        });
        // The returned view is kept in adView for the lifecycle callbacks below.
        adView = Utility.loadBannerAd(adsLayout, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity's own teardown in super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * This confirms before resetting. Only "Yes" changes anything; "No" just dismisses the dialog.
     */
    private void showConfirmDialog() {
        final MaterialAlertDialogBuilder confirmAlertDialogBuilder = new MaterialAlertDialogBuilder(SettingsActivity.this, R.style.ThemeOverlay_App_MaterialAlertDialog);
        confirmAlertDialogBuilder.setMessage("Do you want to reset settings?");
        confirmAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The locale resets to the device default, and pitch and speed reset to 10, which
                // shows as 1.0 after the tenths conversion.
                Locale currentLocal = Locale.getDefault();
                sharedPreference.setLanguageCode(currentLocal.getLanguage());
                sharedPreference.setCountryCode(currentLocal.getCountry());
                sharedPreference.setSpeechPitch(10);
                sharedPreference.setSpeechSpeed(10);
                // The field and labels move to the first entry whose codes match the new default.
                // If no entry matches, they keep showing the previous locale even though the
                // preference has changed.
                for (int i = 0; i < ttsLocales.size(); i++) {
                    try {
                        if (ttsLocales.get(i).getCountry().equals(sharedPreference.getCountryCode()) && ttsLocales.get(i).getLanguage().equals(sharedPreference.getLanguageCode())) {
                            ttsAutoCompleteLng.setText(ttsLocales.get(i).toString());
                            countryTxt.setText(ttsLocales.get(i).getDisplayCountry());
                            languageTxt.setText(ttsLocales.get(i).getDisplayLanguage());
                            codeTxt.setText(ttsLocales.get(i).getLanguage() + "-" + ttsLocales.get(i).getCountry());
                            break;
                        }
                    } catch (MissingResourceException e) {
                    }
                }
                // The sliders and labels are refreshed from the stored values, with the same
                // tenths-to-float conversion as in onCreate.
                float pitchFloat = Float.parseFloat(String.format(Locale.US, "%.1f", sharedPreference.getSpeechPitch() * 0.1));
                pitchSeekbar.setValue(pitchFloat);
                float speedFloat = Float.parseFloat(String.format(Locale.US, "%.1f", sharedPreference.getSpeechSpeed() * 0.1));
                speedSeekbar.setValue(speedFloat);

                pitchTxt.setText(String.format(Locale.US, "%.1f", sharedPreference.getSpeechPitch() * 0.1));
                speechTxt.setText(String.format(Locale.US, "%.1f", sharedPreference.getSpeechSpeed() * 0.1));
            }
        });

        confirmAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = confirmAlertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the
     * connectivity service is unavailable or when no network is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (NetworkInfo networkInfo : info)
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
        }
        return false;
    }
}
