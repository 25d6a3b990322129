/*
 * Editable, auto-completing combo box for objects that carry short and full display names. Every
 * model passed in is wrapped in a WildcardListModel, while the unwrapped model is kept in
 * sourceModel and used to build the completion model. The editor turns items into text through
 * DisplayNamed and turns typed text back into items through that completion model.
 */
package com.peltalor.swingext;

import com.peltalor.util.DisplayNamed;
import com.peltalor.util.WildcardListModel;

import java.awt.Dimension;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class DisplayableObjectComboBox extends FormComboBox {
    /**
     * Shared renderers: rendering option 0 uses the short one, and any other option uses the full
     * one.
     */
    private static final DisplayNameCellRenderer shortCellRenderer = new DisplayNameCellRenderer(0);
    private static final DisplayNameCellRenderer fullCellRenderer = new DisplayNameCellRenderer(1);
    private static final int FIELD_WIDTH = 8;
    private static final ListModel EMPTY_LIST_MODEL = new DefaultListModel<>();
    private int renderingOption = 0;
    private int wildcardStyle;
    private SearchableListModel completionModel;
    private ListModel sourceModel;

    public DisplayableObjectComboBox(final int fieldLength) {
        this(null, fieldLength, 0, 0);
    }

    public DisplayableObjectComboBox(final int fieldLength, final int wildcardStyle) {
        this(null, fieldLength, 0, wildcardStyle);
    }

    public DisplayableObjectComboBox(final int fieldLength, final int renderingOption, final int wildcardStyle) {
        this(null, fieldLength, renderingOption, wildcardStyle);
    }

    public DisplayableObjectComboBox(final ListModel model, final int fieldLength) {
        this(model, fieldLength, 0, 0);
    }
    
    public DisplayableObjectComboBox(final ListModel model, final int fieldLength, final int wildcardStyle) {
        this(model, fieldLength, 0, wildcardStyle);
    }
    
    /**
     * Every other constructor delegates here, passing 0 for the rendering option and wildcard
     * style and a null model where none is given.
     */
    public DisplayableObjectComboBox(ListModel model, final int fieldLength, final int renderingOption, final int wildcardStyle) {
        super(wrapModel(model, wildcardStyle), fieldLength);
        sourceModel = model;
        this.wildcardStyle = wildcardStyle;
        this.renderingOption = renderingOption;
        // A completion model is installed here only for a non-null model with a non-zero rendering
        // option or wildcard style.
        if ((renderingOption != 0 || wildcardStyle != 0) && model != null) installCompletionModel();
        setAllowsVariablePopupWidth(true);
        final DisplayNameCellRenderer renderer = renderingOption == 0 ? shortCellRenderer : fullCellRenderer;
        setRenderer(renderer);
        setPopupRenderer(renderer);
        ((DisplayableObjectComboBoxEditor) getEditor()).setRenderingOption(renderingOption);
        // The box is editable with strict completion, and an empty field is accepted.
        setEditable(true);
        setAllowsEmptyField(true);
        setCompletionEnabled(true);
        setStrictCompletionEnabled(true);
    }
    
    @Override
    public void setModel(final ComboBoxModel model) {
        // The raw model is recorded before wrapping so that completion works on the caller's own
        // items.
        sourceModel = model;
        super.setModel(wrapModel(model, wildcardStyle));
    }
    
    @Override
    public void setModel(final ListModel model) {
        sourceModel = model;
        super.setModel(wrapModel(model, wildcardStyle));
    }
    
    /**
     * Capping the maximum size at the preferred size keeps layouts from stretching the box.
     */
    @Override
    public Dimension getMaximumSize() { return getPreferredSize(); }
    @Override
    protected ComboBoxEditor createComboBoxEditor() { return new DisplayableObjectComboBoxEditor(editorWidth); }
    
    /**
     * Replaces the editor's completion model, or clears it when there is no source model; this is
     * skipped while no editor exists yet.
     */
    @Override
    protected void installCompletionModel() {
        if (getEditor() != null) {
            completionModel = sourceModel == null ? null : new DisplayNameListModel(sourceModel, renderingOption);
            ((FormComboBoxEditor) getEditor()).setCompletionModel(completionModel);
        }
    }
    
    /**
     * An existing WildcardListModel is used as is, so a model is never wrapped twice, and a null
     * model becomes the shared empty list.
     */
    private static ComboBoxModel wrapModel(final ListModel model, final int wcStyle) {
        if (model instanceof WildcardListModel) return (WildcardListModel) model;
        else return new WildcardListModel(model == null ? EMPTY_LIST_MODEL : model, wcStyle);
    }
    
    protected class DisplayableObjectComboBoxEditor extends FormComboBoxEditor {
        protected int renderingOption;
        
        public DisplayableObjectComboBoxEditor(final int fieldLength) { super(fieldLength); }
        public void setRenderingOption(final int opt) { renderingOption = opt; }
        
        /**
         * Only rendering option 1 shows the full name here, while the renderer uses full names for
         * any non-zero option. A null item shows the wildcard value when a wildcard style is
         * active and the model is a WildcardListModel, and anything else clears the text.
         */
        @Override
        public void setItem(final Object anObject) {
            if (anObject instanceof DisplayNamed) {
                final DisplayNamed obj = (DisplayNamed) anObject;
                editor.setText(renderingOption == 1 ? obj.getFullDisplayName() : obj.getShortDisplayName());
                
            } else if (anObject == null && wildcardStyle != 0 && getModel() instanceof WildcardListModel) {
                editor.setText(((WildcardListModel) getModel()).getWildcardValue());
                
            } else {
                editor.setText("");
            }
        }

        /**
         * Without a completion model the raw text is returned; otherwise the text is looked up as
         * a key in that model.
         */
        @Override
        public Object getItem() {
            final String text = editor.getText();
            return completionModel == null ? text : completionModel.fromKey(text);
        }
    }
}
