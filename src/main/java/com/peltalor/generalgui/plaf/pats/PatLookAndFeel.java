package com.peltalor.generalgui.plaf.pats;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Custom PAT look and feel implementation.
 *
 */
public class PatLookAndFeel extends MetalLookAndFeel {
    @Override
    public String getName() {
        return "PAT Systems";
    }

    @Override
    public String getID() {
        return "PATS";
    }

    @Override
    public String getDescription() {
        return "PAT Systems custom L&F";
    }

    @Override
    public boolean isNativeLookAndFeel() {
        // Returning true from isSupportedLookAndFeel lets this look and feel be installed on any
        // platform.
        return false;
    }

    @Override
    public boolean isSupportedLookAndFeel() {
        return true;
    }

    /**
     * Initializes the class defaults table with a set of
     * defaults for this look and feel.
     * @param table put the defaults into this table
     */
    @Override
    protected void initClassDefaults(UIDefaults table) {
        // The Metal mappings go in first so the entries below replace them by key; component types
        // not listed here keep their Metal UI delegates.
        super.initClassDefaults(table);

        // Each value is a fully qualified class name, and Swing loads it by reflection when a
        // component of that type is created, so a class that is renamed or moved must also be
        // changed here.
        final String uiPrefix = "com.peltalor.generalgui.plaf.pats.";

        // Keys and values alternate, so the array length must stay even and each UI key must be
        // followed directly by its class name.
        Object[] uiDefaults = {

            "ButtonUI", uiPrefix + "PatButtonUI",
            "MenuUI", uiPrefix + "PatMenuUI",
            "MenuBarUI", uiPrefix + "PatMenuBarUI",
            "MenuItemUI", uiPrefix + "PatMenuItemUI",
            "CheckBoxMenuItemUI", uiPrefix + "PatCheckBoxMenuItemUI",
            "RadioButtonMenuItemUI", uiPrefix + "PatRadioButtonMenuItemUI",
            "TextFieldUI", uiPrefix + "PatTextFieldUI",
            "FormattedTextFieldUI", uiPrefix + "PatFormattedTextFieldUI",
            "TextAreaUI", uiPrefix + "PatTextAreaUI",
            "PasswordFieldUI", uiPrefix + "PatPasswordFieldUI",
            "EditorPaneUI", uiPrefix + "PatEditorPaneUI",
            "TextPaneUI", uiPrefix + "PatTextPaneUI",
            "ScrollBarUI", uiPrefix + "PatScrollBarUI",
            "InternalFrameUI", uiPrefix + "PatInternalFrameUI",
            "ToolBarUI", uiPrefix + "PatToolBarUI"
        };

        table.putDefaults( uiDefaults );
    }

    /**
     * Initialize default system colors.
     * @param table table to add defaults to
     */
    @Override
    protected void initSystemColorDefaults(UIDefaults table) {
        super.initSystemColorDefaults(table);
    }

    /**
     * Initialize the default values for this Look and Feel
     * @param table table to add defaults to
     */
    @Override
    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);
    }

}
