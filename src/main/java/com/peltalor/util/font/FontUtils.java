package com.peltalor.util.font;

import com.peltalor.swingext.FormComboBox;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

/**
 * Helpers for listing font families, building a font picker and turning a Font into text.
 */
public class FontUtils {

    /**
     * Get the font names supported by java
     */
    public static String[] getFontFamilyNames() {
        String[] result = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames();

        //Fonts that we know java supports
        Set<String> setFonts = new HashSet(Arrays.asList(result));
        // Adding the logical names to the set means a family the environment already reports is
        // still listed only once.
        setFonts.add("TimesRoman");
        setFonts.add("Helvetica");
        setFonts.add("Courier");

        String[] resultPlusJapanese = new String[setFonts.size()];
        setFonts.toArray(resultPlusJapanese);
        // HashSet order is unspecified, so sorting is what gives the combo box a stable
        // alphabetical list.
        Arrays.sort(resultPlusJapanese);
        return resultPlusJapanese;
    }

    public static FormComboBox createFontComboBox() {
        String names[] = getFontFamilyNames();
        FormComboBox cb = new FormComboBox(16);
        cb.setModel(new DefaultComboBoxModel(names));

        // The popup uses the combo box's own renderer
        cb.setPopupRenderer(cb.getRenderer());
        cb.setAllowsVariablePopupWidth(true);

        cb.setCompletionEnabled(true);
        cb.setStrictCompletionEnabled(true);
        cb.setEditable(true);

        return cb;
    }

    /**
     * Create string representation of a java Font
     * for use within a property file
     *
     * @param aFont the font to be represented
     * @return string describing the font,
     * e.g. for JapaneseGothic-bold-24
     */
    public static String describeFont(Font aFont) {
        String style = null;
        if (aFont.isBold()) {
            style = aFont.isItalic() ? "bolditalic" : "bold";
        } else {
            style = (aFont.isItalic() ? "italic" : "plain");
        }
        // The family name is used rather than the face name, so bold italic 12-point Dialog gives
        // Dialog-bolditalic-12.
        return aFont.getFamily() + "-" + style + "-" + aFont.getSize();
    }

    public static void main(String[] args) {
        getFontFamilyNames();
    }
}
