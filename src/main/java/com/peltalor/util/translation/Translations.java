/*
 * Holds one shared translation bundle. It loads the default bundle when the class initialises and
 * lets callers swap it for another.
 */
package com.peltalor.util.translation;

import java.util.ResourceBundle;

/**
 * Provides the translation file, to be set as desired.
 * 
 */
public class Translations {

    private static ResourceBundle translations = ResourceBundle
            .getBundle("com.peltalor.api.japi.translations");

    private Translations() {
    }
    ;

    public static ResourceBundle getTranslations() {
        return translations;
    }

    public static void setTranslations(ResourceBundle translations) {
        // A null argument is ignored, so the previous bundle stays in place.
        if (translations != null) {
            Translations.translations = translations;
        }
    }
}
