package com.peltalor.swingext.grid;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 *  A simple base class that just handles exports and copies the data out of the JComponent to text
 */
public abstract class TextExportTransferHandler extends TransferHandler {

   /**
    * Returns a string of text representing the data in the JComponent
    * @param c The JComponent that we want to export
    * @return The text representation of the data in the JComponent
    */
   protected abstract String getTransferText( JComponent c );

   /**
    * This method converts the JComponent to a String via the getTransferText() method and returns it
    * wrapped in a StringSelection which is a Transferable
    * @param c The JComponent to create a Transferable for
    * @return The Transferable holding the String representation of the JComponent
    */
   @Override
   protected Transferable createTransferable( JComponent c ) {
      // Each export rebuilds the text from the component's current state at the moment the
      // transfer is created.
      return new StringSelection( getTransferText( c ) );
   }

   /**
    * This transfer handler only allows COPY actions. Move and link operations are not allowed.
    */
   @Override
   public int getSourceActions( JComponent c ) {
      // Returning only COPY means a drag or cut can never remove data from the source component.
      return COPY;
   }

   /**
    * This method is not used by this transfer handler
    * @param c not used
    * @param t not used
    * @return always returns false
    */
   @Override
   public boolean importData( JComponent c, Transferable t ) {
      // Returning false makes every paste or drop onto the component be refused.
      return false;
   }
}
