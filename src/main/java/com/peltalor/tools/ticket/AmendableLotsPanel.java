/*
 * Lots panel that can be used as an amendable component; the titled constructor passes false to
 * the parent, and the tab order is fixed at -1.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.LotsPanel;

public class AmendableLotsPanel extends LotsPanel implements AmendableComponent {
    public AmendableLotsPanel() {
    }

    public AmendableLotsPanel(String title) {
        super(title, false);
    }

   @Override
   public int getTabOrder() {
      return -1;
   }
}
