/*
 * Stores text-to-speech settings (the text to speak, country and language codes, pitch, speed and
 * a dark-mode flag) in one private SharedPreferences file, reached through the held Activity. Each
 * getter reopens that file and reads one key with a default. Each setter writes one key and calls
 * apply. clearSP empties the file, so every getter returns its default again.
 */
package com.solrivik.texttospeech.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every accessor opens the same private preferences file.
 */
public class SharedPreference {

    /**
     * Name of the preferences file that every accessor opens; changing it leaves values saved
     * under the old name unread.
     */
    private static final String PREFERENCE_KEY = "jdoeTTSProject";
    private static final String TTS_TEXT_KEY = "tts_text_key";
    private static final String SPEECH_COUNTRY_CODE = "SPEECH_COUNTRY_CODE";
    private static final String SPEECH_LANGUAGE_CODE = "SPEECH_LANGUAGE_CODE";
    private static final String SPEECH_PITCH = "SPEECH_PITCH";
    private static final String SPEECH_SPEED = "SPEECH_SPEED";
    private static final String IS_DARK_MODE_ON = "isDarkModeOn";

    /**
     * Every read and write goes through this Activity, so the object needs a non-null, usable one.
     */
    Activity activity;
    public SharedPreference(Activity activity) {
        this.activity = activity;
    }

    public String getData() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Returns an empty string when no text has been saved or after clearSP.
        return prefs.getString(TTS_TEXT_KEY, "");
    }

    public void setData(String text) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TTS_TEXT_KEY, text);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getData call straight after sees the new text.
        editor.apply();
    }

    public String getCountryCode() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        return prefs.getString(SPEECH_COUNTRY_CODE, "");
    }

    public void setCountryCode(String text) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(SPEECH_COUNTRY_CODE, text);
        editor.apply();
    }

    public String getLanguageCode() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        return prefs.getString(SPEECH_LANGUAGE_CODE, "");
    }

    public void setLanguageCode(String text) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putString(SPEECH_LANGUAGE_CODE, text);
        editor.apply();
    }

    public int getSpeechPitch() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Falls back to 10 when no pitch is stored, the same default getSpeechSpeed uses.
        return prefs.getInt(SPEECH_PITCH, 10);
    }

    public void setSpeechPitch(int value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putInt(SPEECH_PITCH, value);
        editor.apply();
    }

    public int getSpeechSpeed() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        return prefs.getInt(SPEECH_SPEED, 10);
    }

    public void setSpeechSpeed(int value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putInt(SPEECH_SPEED, value);
        editor.apply();
    }

    public boolean isDarkModeOn() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
        // Defaults to false, so dark mode stays off until setDarkModeOn(true) is called.
        return prefs.getBoolean(IS_DARK_MODE_ON, false);
    }

    public void setDarkModeOn(boolean value) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_DARK_MODE_ON, value);
        editor.apply();
    }

    public void clearSP() {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE).edit();
        // clear removes every key in this file, including any not declared in this class.
        editor.clear();
        editor.apply();
    }

}
