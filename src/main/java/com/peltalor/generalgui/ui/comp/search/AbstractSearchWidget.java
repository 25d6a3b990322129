/*
 * Base for the search combo widgets. It wraps one editable FormComboBox and registers the widget
 * as the combo's action listener and as the key listener on its editor. A subclass fills the combo
 * in resetItems, installs a new model, then calls this resetItems to add and select a blank first
 * entry. Subclasses write selections into the shared SearchModel and react to property events via
 * propertyChange.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Session;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.FormComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

public abstract class AbstractSearchWidget extends AbstractWidget implements
															ActionListener,
															KeyListener,
															PropertyChangeListener
	{

	private static final String EMPTY_STRING = "";
	protected static final Object EMPTY_OBJECT = new Object();
	protected static Logger logger = Logger.getLogger(JExchange.class);

	private FormComboBox comboBox = new FormComboBox();

	protected final Session session = SessionContext.getSessionContext().getSession();

	protected SearchModel searchModel;

	protected TradableComparator comparator = new TradableComparator(false);

	/**
	 * initLayout calls the overridable resetItems from inside this constructor, so a subclass
	 * override runs before that subclass's own fields are initialised.
	 */
	public AbstractSearchWidget(SearchModel searchModel){
		super();
		this.searchModel = searchModel;
		this.initLayout();
		this.setEditable(true);
		// Listeners are attached only after the initial fill, so the selections made while
		// building the combo do not reach actionPerformed or the SearchModel.
		comboBox.addActionListener(this);
		comboBox.getEditor().getEditorComponent().addKeyListener(this);
	}

	public void initLayout(){
	    this.setLayout(new BorderLayout());
	    add(comboBox, BorderLayout.CENTER);
	    resetItems(null);
		setOpaque(false);
	}

	public void resetItems(String filter){
		// Called last by each subclass after it installs its model, so every list starts with an
		// empty entry selected.
		comboBox.insertItemAt(EMPTY_STRING, 0);
		comboBox.setSelectedItem(EMPTY_STRING);
	}

	public FormComboBox getComboBox(){
		return this.comboBox;
	}

	public void setEditorItem(String item){
		this.comboBox.getEditor().setItem(item);
	}

	/**
	 * Enabled state lives on the combo only; isEnabled reads it back from there too.
	 */
	@Override
	public void setEnabled(boolean enabled){
		this.comboBox.setEnabled(enabled);
	}

	public void setEditable(boolean editable){
		this.comboBox.setEditable(editable);
	}

	@Override
	public Component getContentComponent(){
		return comboBox;
	}

	@Override
	public boolean isEnabled(){
		return comboBox.isEnabled();
	}

	/**
	 * A null or blank prefix matches everything. Otherwise the test is a case-sensitive
	 * startsWith, e.g. "CM" matches "CME" but not "cme". The test value must be non-null when the
	 * prefix is not blank.
	 */
	protected boolean matchesPrefix(String prefix, String test){
		boolean matches = prefix == null || prefix.trim().length() == 0;
		if (!matches){
			matches = test.startsWith(prefix);
		}
		return matches;
	}

	/**
	 * Default no-op handlers; subclasses override propertyChange and implement keyReleased and
	 * actionPerformed.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {}
	@Override
	public void keyTyped(KeyEvent e) {}
	@Override
	public void keyPressed(KeyEvent e) {}

	public Object getEditorItem() {
		return comboBox.getEditor().getItem();
	}

}
