package com.peltalor.util.autocomplete;

import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * This AutoComboBox is a subclass of JComboBox which can
 * intelligently use an AutoSource object to complete its
 * values
 */
@SuppressWarnings("serial")
public class AutoComboBox extends JComboBox {
   /**
    * Combo box whose editor completes typed text from an AutoSource and selects the matching item.
    */
   private AutoTextFieldEditor   autoEditor;
   private boolean               suppressEvents = false;

   /**
    * Private subclass used for editing the combo box.
    */
   private class AutoTextFieldEditor extends BasicComboBoxEditor {

      /**
       * Gets the AutoTextField
       * @return the AutoTextField 
       */
      private AutoTextField getAutoTextFieldEditor() {
         return (AutoTextField) editor;
      }

      AutoTextFieldEditor(AutoSource source) {
         editor = new AutoTextField(source, AutoComboBox.this);
      }
   }

   /**
    * Constructs an AutoComboBox with a specific AutoSource.
    * 
    * @param source
    *        The AutoSource to be associated with the combo box
    */
   public AutoComboBox(AutoSource source) {
      autoEditor = new AutoTextFieldEditor(source);
      setEditable(true);
      // Model content events are muted while suppressEvents is set, so quiet selection does not
      // trigger a re-render or re-entry into the editor.
      setModel(new DefaultComboBoxModel(source.getValues()) {
         @Override
         protected void fireContentsChanged(Object obj, int index0,
                  int index1) {
            if (!suppressEvents)
               super.fireContentsChanged(obj, index0, index1);
         }
      });
      setEditor(autoEditor);
   }

   /**
    * Selects the item while suppressing the combo box's own content and action
    * events, then fires a single ItemEvent for the selection.
    * 
    * @param object
    *        the item to select.
    */
   void setSelectedItemQuietly(Object object) {
      // Guard stops re-entry when the selection change comes back round to the editor.
      if (!suppressEvents) {
         suppressEvents = true;
         setSelectedItem(object);
         // Only one ItemEvent is fired, using the item that setSelectedItem just recorded.
         fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                  selectedItemReminder, ItemEvent.SELECTED));
         suppressEvents = false;
      }
   }

   @Override
   protected void fireActionEvent() {
      if (!suppressEvents) {
         super.fireActionEvent();
      }
   }
}
