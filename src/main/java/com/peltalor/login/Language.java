/*
 * Maps each language's numeric code to its locale string and back, falling back to English (0,
 * "en") for any code or locale string that is not listed.
 */
package com.peltalor.login;

enum Language {
    English(0, "en"), SimplifiedChinese(1, "zh_CN"), TraditionalChinease(2, "zh"), Japanese(3, "ja");

    private int code;
    private String localeCode;

    Language(int code, String localeCode) {
        this.code = code;
        this.localeCode = localeCode;
    }

    public static String localeCodeFor(int code) {
        for (Language language : Language.values()) {
            if (language.code == code) {
                return language.localeCode;
            }
        }
        return Language.English.localeCode;
    }

    public static int indexOfLocale(String localeCode) {
        for (Language language : Language.values()) {
            // Only exact matches count: "zh_TW" or null finds nothing and yields 0.
            if (language.localeCode.equals(localeCode)) {
                return language.code;
            }
        }
        return Language.English.code;
    }
}
