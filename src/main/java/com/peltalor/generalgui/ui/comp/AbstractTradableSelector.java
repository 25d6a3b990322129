/*
 * Shows a tree of tradables in a popup opened by a toggle button, and reports the chosen tradable
 * to the subclass through onTradableSelected. The tree is built lazily from the grouped tree model
 * made in the constructor, and the button is created once and then reused. While the popup shows,
 * the tree is registered as a key event dispatcher so that it receives typed keys. A double click,
 * Space or Enter makes a selection, closes the popup and unregisters the key handling; the
 * button's action registers it again on the next open.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.GroupedTradableTree;
import com.peltalor.api.model.TradableFilter;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.generalgui.ui.rendering.TradableSelectorRenderer;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.util.Utils;

import java.awt.DefaultKeyboardFocusManager;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public abstract class AbstractTradableSelector implements ActionListener {

  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
  protected GroupedTradableTree treeModel;
  private PopupToggleButton popupButton;
  private ExtendedTree tree;
  private KeyListener keyListener;

  public abstract void onTradableSelected(Tradable aTradable);

  public AbstractTradableSelector(TradableTreeModel model, boolean addNullRoot) {
    this(model, null, addNullRoot);
  }

  public AbstractTradableSelector(TradableTreeModel model, TradableFilter filter, boolean addNullRoot) {
    treeModel = new GroupedTradableTree(model,filter, addNullRoot);
  }

  /**
   * Later calls return the first button and ignore their arguments; the tree is made here only if
   * none exists yet.
   */
  public PopupToggleButton getPopupButton(String popupTitle, Icon popupButtonIcon, int popupPosition){
    if(popupButton == null){
      if(tree == null){
        tree = createTree();
      }
      popupButton = new PopupToggleButton(popupTitle,popupButtonIcon,tree, true, popupPosition);
      popupButton.addActionListener(this);
    }
    return popupButton;
  }

  public PopupToggleButton getDefaultPopupButton(int popupPosition){
    return getPopupButton(null,ImageLoader.loadImageFromBundle(bundle,"Add_image"),popupPosition);
  }

  public void actionPerformed(ActionEvent e) {
    // Each open of the popup passes through here, and removing before adding keeps at most one
    // registration of the listener and of the dispatcher.
    tree.removeKeyListener(keyListener);
    tree.addKeyListener(keyListener);
    DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
    // The dispatcher is added only while the tree is on screen, so a press that leaves the tree
    // hidden leaves the dispatcher unregistered.
    if (tree.isShowing()) {
      DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tree);
    }
  }

  public class ExtendedTree extends JTree implements KeyEventDispatcher {
    public ExtendedTree(GroupedTradableTree aModel) {
      super(aModel);
    }

    /**
     * Returning true tells the focus manager that the event is handled, so while the tree is
     * registered, key events go to the tree and no further.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
      processKeyEvent(e);
      return true;
    }

  };

  protected ExtendedTree createTree() {
    ExtendedTree tree = new ExtendedTree(treeModel);
    tree.setCellRenderer(createCellRenderer());
    if(Utils.getAllowsBoldFonts()) {
      tree.setFont(tree.getFont().deriveFont(Font.BOLD));
    }
    // The root is expanded before it is hidden, so its children appear as the top-level rows.
    tree.expandRow(0);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    int insetValue = 4;
    tree.setBorder(BorderFactory.createEmptyBorder(insetValue, insetValue,
                                                   insetValue, insetValue));
    tree.putClientProperty("JTree.lineStyle", "Angled");
    tree.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent e) {
        // When the tree is shown in a new ancestor it is registered as a dispatcher, after a
        // removal so it is not registered twice; leaving the hierarchy unregisters it.
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tree);
      }
      public void ancestorMoved(AncestorEvent e) {}
      public void ancestorRemoved(AncestorEvent e) {
        DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
      }
    });
    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          if (e.getClickCount() >= 2) {
            // A click off any row gives a null path, which selectPath ignores, but the popup still
            // closes.
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            selectPath(path);
            popupButton.setPopupShowing(false);
            tree.removeKeyListener(keyListener);
            DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
          }
        }
      }
    });
    keyListener = new KeyListener(){
      public void keyTyped(KeyEvent e) {}
      public void keyReleased(KeyEvent e) {}
      public void keyPressed(KeyEvent e) {
        if(e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_ENTER ){
          // Every selected row is passed to selectPath in order, so with several rows selected,
          // onTradableSelected runs once for each tradable row.
          TreePath[] selectedPaths = tree.getSelectionPaths();
          if(selectedPaths != null){
            for(int i =0; i < selectedPaths.length; i++){
              selectPath(selectedPaths[i]);
            }
          }
          popupButton.setPopupShowing(false);
          tree.removeKeyListener(this);
          DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tree);
        }
      }
    };
    tree.addKeyListener(keyListener);
    return tree;
  }

  /**
   * Only DefaultMutableTreeNode rows count: a null user object is reported as null, a Tradable is
   * reported as itself, and any other object is ignored.
   */
  protected void selectPath(TreePath path) {
    if(path != null) {
      TreeNode n = (TreeNode)path.getLastPathComponent();
      if (n instanceof DefaultMutableTreeNode) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) n;
        Object selectedObject = node.getUserObject();
        if (selectedObject == null) {
          onTradableSelected(null);
        }
        else if (selectedObject instanceof Tradable) {
          onTradableSelected((Tradable) selectedObject);
        }
      }
    }
  }

  protected TreeCellRenderer createCellRenderer(){
    return new TradableSelectorRenderer();
  }
}
