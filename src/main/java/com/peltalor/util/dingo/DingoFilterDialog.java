package com.peltalor.util.dingo;

import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks which log players' entries are shown and, for each filter key of the players, the value
 * the shown entries must have (empty for any).
 */
public class DingoFilterDialog
{
   private DingoFilterDialog()
   {
   }

   /**
    * Shows the filter in a dialog; on OK the choices are stored in it.
    *
    * @return true when the user confirmed the dialog
    */
   public static boolean confirm(DisplayState filter, Window owner, List<LogPlayer> players)
   {
      JPanel playerPanel = new JPanel();
      playerPanel.setLayout(new BoxLayout(playerPanel, BoxLayout.Y_AXIS));
      playerPanel.setBorder(BorderFactory.createTitledBorder("Players"));
      List<JCheckBox> playerBoxes = new ArrayList<JCheckBox>();
      for (LogPlayer player : players)
      {
         JCheckBox box = new JCheckBox(player.getDisplayName(), filter.isPlayerEnabled(player));
         playerBoxes.add(box);
         playerPanel.add(box);
      }

      JPanel keyPanel = new JPanel(new LabelEditLayout());
      keyPanel.setBorder(BorderFactory.createTitledBorder("Values"));
      List<JTextField> keyFields = new ArrayList<JTextField>();
      for (String key : filter.getKeys())
      {
         String value = filter.getValue(key);
         // A key with no stored value shows an empty field, which the class comment reads as any
         // value.
         JTextField field = new JTextField(value == null ? "" : value, 15);
         keyFields.add(field);
         keyPanel.add(field, key + ":");
      }

      JPanel panel = new JPanel(new BorderLayout());
      panel.add(playerPanel, BorderLayout.NORTH);
      panel.add(keyPanel, BorderLayout.CENTER);

      int result = JOptionPane.showConfirmDialog(owner, panel, "Filter", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE);
      if (result != JOptionPane.OK_OPTION)
      {
         return false;
      }
      // Boxes were made in the order of players, so box i belongs to players.get(i); the list must
      // not change while the dialog is open.
      for (int i = 0; i < players.size(); i++)
      {
         filter.setPlayerEnabled(players.get(i), playerBoxes.get(i).isSelected());
      }
      List<String> keys = filter.getKeys();
      // Fields were made in getKeys order, so getKeys must return the same keys in the same order
      // on both calls.
      for (int i = 0; i < keys.size(); i++)
      {
         filter.setValue(keys.get(i), keyFields.get(i).getText().trim());
      }
      return true;
   }
}
