package com.solrivik.texttospeech.bean;

/**
 * One locale offered in the settings language field; toString is the label that the field shows
 * and the adapter filters by.
 */
public class TTSLocale {
    private String language;
    private String country;
    private String id;
    private String text;
    private String displayLanguage;
    private String displayCountry;

    public TTSLocale(String language, String country, String id, String text, String displayLanguage, String displayCountry) {
        this.language = language;
        this.country = country;
        this.id = id;
        this.text = text;
        this.displayLanguage = displayLanguage;
        this.displayCountry = displayCountry;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public String getDisplayCountry() {
        return displayCountry;
    }

    @Override
    public String toString() {
        return text;
    }
}
