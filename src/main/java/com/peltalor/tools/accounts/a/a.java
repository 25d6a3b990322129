/*
 * Table cell renderer that draws a cell in blue, with a tooltip from the resource bundle, when the
 * cell's text matches the session data source's default account; other cells use the table's
 * normal foreground. The default account is fetched again for every cell painted. The match
 * compares toString forms rather than object identity.
 */
package com.peltalor.tools.accounts.a;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class a  extends DefaultTableCellRenderer {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private final Color  highlightColor  = Color.BLUE;

    
        public a() 
        {
            super();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row,
                int column)
        {
            // The superclass sets the text and colours for the cell and returns the renderer
            // itself, so the same component is reused for every cell.
            JComponent component = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );

            SessionContext sessionContext = SessionContext.getSessionContext();   
            AbstractTradable2 defaultAccount = sessionContext.getSession().getDataSource().getDefaultAccount();
            boolean isDefault = false;
            // With no default account in the session, no cell is highlighted.
            if (defaultAccount != null){
              isDefault = defaultAccount.toString().equals(value.toString());
            }
            // see if we need to highlight the cell
            component.setForeground(table.getForeground());
            // The foreground and tooltip are reset on each call because the reused component would
            // otherwise keep the previous cell's highlight. The foreground reset also replaces the
            // selection colour the superclass applied, so selected cells use the table's normal
            // foreground too.
            component.setToolTipText(null);
            if(isDefault)
            {
                component.setForeground(highlightColor);
                component.setToolTipText(bundle.getString("systemDefaultAccountTip"));      
            } 
            
            return component;
        }  
    
    
}
