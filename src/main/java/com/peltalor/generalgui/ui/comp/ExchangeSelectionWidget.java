/*
 * Lets the user pick one exchange, either through a read-only text field with a "..." button that
 * opens a popup dialog or through a combo box. A CardLayout holds both views and shows the one
 * chosen by the general GUI settings. Exchanges come from the session data source through a
 * sorted, filtered model whose filter hides synthetic exchanges unless they are allowed and
 * licensed, and keeps either only FX or only non-FX exchanges. setExchange3 pushes a selection
 * into both cards and fires EXCHANGE_SELECTION_CHANGE; a user pick in either card updates
 * selectedExchange, fires an action event, then goes through setExchange3. The widget registers
 * itself as a settings listener on construction, so dispose must be called to unregister it.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Filter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.apache.log4j.Logger;

/**
 * <p>GUI element that will allow selection of an exchange from an exchange list.
 * The GUI supports both popup and a pulldown ComboBox rendering.</p>
 *
 */
public class ExchangeSelectionWidget extends AbstractWidget
	implements WithAnyChoiceWidgetI, Disposable, PropertyChangeListener 
{



	/**
	 * Action command for this button
	 */
	public static final String EXCHANGE_SELECTION_ACTION="EXCHANGE_SELECTION_ACTION";

	/**
	 * Read once at class load; getContentComponent and applyGuiSetting ask it for the current
	 * selection method on every call.
	 */
	private static final GUIGeneralSettings generalSettings=GUISettings.getGeneralSettings();
	private static final Logger logger = Logger.getLogger(ExchangeSelectionWidget.class);

	private FilteredSortedListModel exchangeModel;
	/**
	 * Shared by both cards and by the popup and pulldown listeners, which assign it directly
	 * before calling setExchange3.
	 */
	private Exchange selectedExchange;
	private Exchange previousExchange;
	private boolean lme;
	/**
	 * Created by ExchangePopupComponent.buildGui, so it stays null until buildCards has run.
	 */
	private JButton popupButton;

	/**
	 * Kept on the outer class so that getContentComponent can return it; the pulldown card fills
	 * and reads it.
	 */
	FormComboBox pulldownComboBox = new FormComboBox();
	private String dialogTitle;
	/**
	 * Captured when the widget is constructed; the model's source list and the filter's feature
	 * checks both come from this session.
	 */
	private Session session = SessionContext.getSessionContext().getSession();
	/**
	 * Holds the two cards in insertion order, popup first and pulldown second; every fan-out loop
	 * and isEnabled depend on that order.
	 */
	private List componentList = new LinkedList();
	private ExchangeFilter exchangeFilter = new ExchangeFilter();
	/**
	 * The filter reads these flags on every accepts call, so constructors must set them before
	 * initialize builds the model and the cards.
	 */
	private boolean disableSynthetic=false;
	private boolean fxExchangeOnly =false;

	static
	{
		// Assigns the class-wide list that isGuiTypeSupported consults; only POPUP and PULLDOWN
		// can be shown.
		supportedGuiList=
				Arrays.asList(new WidgetGuiType[]
				{
						WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN
				});
	}

	/**
	 * Create an exchange widget.  Will use the exchange list from the session. Uses the gui default from GUI settings.
	 *
	 * @throws Exception
	 */
	public ExchangeSelectionWidget(String title, boolean disableSyntheticExchanges) throws Exception {
		// Same as the three-argument constructor with the LME flag false.
		this(title, disableSyntheticExchanges, false);


	}

	/**
	 * Create an exchange widget with the LME flag.
	 * @param title
	 * @param disableSyntheticExchanges
	 * @param isLME
	 */
	public ExchangeSelectionWidget(String title, boolean disableSyntheticExchanges, boolean isLME) throws Exception {

		// Set before initialize, because building the pulldown card already runs the filter over
		// the model.
		this.disableSynthetic = disableSyntheticExchanges;
		this.lme = isLME;

		initialize(title);
	}

	/**
	 * Allows to show only FX exchanges to the user. Synthetic exchanges are disabled.
	 * @param enableFXExchangeOnly
	 * @param title
	 */
	public ExchangeSelectionWidget(boolean enableFXExchangeOnly, String title) throws Exception {

		// This constructor always turns synthetic exchanges off, whatever FX flag is passed.
		this.disableSynthetic = true;
		this.lme = false;
		this.fxExchangeOnly = enableFXExchangeOnly;

		initialize(title);
	}

	/**
	 * Builds the exchange model and the GUI cards and listens for settings changes.
	 */
	private void initialize(String title) {


		this.exchangeModel =
				new FilteredSortedListModel(session.getDataSource().
						getExchanges());

		// The filter must be in place before buildCards, because the pulldown card copies the
		// model's visible entries into the combo box as it is built.
		exchangeModel.setFilter(exchangeFilter);

		this.dialogTitle = title;
		// Must come before applyGuiSetting: showGuiType casts the layout to CardLayout and looks
		// cards up by the names added in buildCards.
		buildCards();

		applyGuiSetting();


		//
		// Add listener for general settings change
		//
		GUISettings.getSettings().addChangeListener(this);


	}

	/**
	 * Create an exchange widget.  Will use the exchange list from the session. Uses the gui default from GUI settings.
	 *
	 * @throws Exception
	 */
	public ExchangeSelectionWidget(String title) throws Exception {
		this(title, false);
	}

	/**
	 * <p>
	 * Selects the exchange at the given index
	 * </p>
	 *
	 * @param index index of the exchange in the model
	 */
	public void selectExchangeAt(int index)
	{
		// An index at or beyond the size is ignored silently; with 3 visible exchanges, index 3
		// does nothing.
		if (this.exchangeModel != null && this.exchangeModel.getSize() > index)
		{
			this.setExchange3((Exchange)this.exchangeModel.getElementAt(index));
		}
	}

	private void buildCards() {

		setLayout(new CardLayout());

		ExchangePopupComponent tmpPopupComponent = new ExchangePopupComponent();
		componentList.add(tmpPopupComponent);
		// Cards are named by the enum's toString so that showGuiType can look them up with the
		// same key.
		add(tmpPopupComponent, WidgetGuiType.POPUP.toString());

		ExchangePulldownComponent tmpPulldownComponent = new ExchangePulldownComponent();
		componentList.add(tmpPulldownComponent);
		add(tmpPulldownComponent, WidgetGuiType.PULLDOWN.toString());

		setOpaque(false);
	}

	/**
	 * Gets the selected Exchange
	 */
	public Exchange getExchange() {
		return this.selectedExchange;
	}

	@Override
	public Component getContentComponent() {

		// 1: popup selection method
		if (generalSettings.getAccountSelectionMethod()== 1)
		{
			return this.popupButton;
		}
		else
		{
			return this.pulldownComboBox;
		}

	}
	/**
	 * sets the widget.
	 * @param item An Exchange object.
	 */
	public void setExchange3(Exchange item) {

		// The old value is captured before it is overwritten so that the change event can carry
		// both values.
		previousExchange = this.selectedExchange;
		this.selectedExchange=item;
		// The popup card blanks its text for null or filtered-out exchanges; the pulldown card
		// selects only exchanges the filter accepts.
		for (Iterator iter = this.componentList.iterator(); iter.hasNext();) {
			((AbstractExchangeComponent) iter.next()).setExchange(selectedExchange);

		}
		this.firePropertyChange2("EXCHANGE_SELECTION_CHANGE", previousExchange, selectedExchange);


	}

	public void setExchangeByName(String name)
	{
		// A name that matches nothing gives null, which clears both cards and fires a change to
		// null.
		setExchange3(findExchangeByName(name));
	}


	/**
	 * Sets the list of exchanges.  Will update the pulldown and popup lists.
	 */
	public void setExchangeList2(ListModel exchangeList) {
		if (exchangeList==null)
		{
			return;
		}
		// Only a plain ListModel is wrapped and stored; a FilteredSortedListModel argument is not
		// assigned, so the current exchangeModel gets the filter and is passed to the cards.
		if (!(exchangeList instanceof FilteredSortedListModel))
		{
			this.exchangeModel = new FilteredSortedListModel(exchangeList);
		}
		exchangeModel.setFilter(exchangeFilter);

		// Passes the current selection along so that each card can restore it after the list
		// changes.
		for (Iterator iter = this.componentList.iterator(); iter.hasNext();) {
			((AbstractExchangeComponent) iter.next()).setExchangeList(exchangeModel,
					this.selectedExchange);
		}
	}

	private Exchange findExchangeByName(String exchangeName) {

		// A null name or a missing model gives null without scanning.
		if (exchangeName == null || this.exchangeModel==null)
		{
			return null;
		}
		// Linear scan in sorted, filtered order; the first match by short display name wins, so
		// duplicate names resolve to the lowest index.
		for (int i = 0; i < this.exchangeModel.getSize(); i++)
		{
			Exchange tmpExchange = (Exchange)this.exchangeModel.getElementAt(i);

			if (tmpExchange.getShortDisplayName().equals(exchangeName))
			{
				return tmpExchange;
			}
		}
		return null;

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String eventName = evt.getPropertyName();

		// Events with any other property name are ignored.
		if ("General".equals(eventName)) {
			applyGuiSetting();
		}
	}

	private void applyGuiSetting() {
		// A value other than 1 or 2 leaves the current card showing.
		int accountSelectionMethod = generalSettings.getAccountSelectionMethod();

		try {
			// 2: pulldown, 1: popup
			if (accountSelectionMethod==2) {
				this.showGuiType(WidgetGuiType.PULLDOWN);
			}
			else if (accountSelectionMethod==1)
				this.showGuiType(WidgetGuiType.POPUP);

		} catch (Exception e) {
			// The error is logged and not rethrown, so a settings change can never break the
			// listener.
			logger.error("Unsupported GUI type selected: ", e);
		}

	}





	/**
	 * Allows changing GUI type at any time
	 *
	 * @param guiType GUI type to show
	 * @throws Exception if GUI type is not supported
	 */
	public void showGuiType(WidgetGuiType guiType) throws Exception {
		// Checked against the static list filled in the static block.
		if (!isGuiTypeSupported(guiType))
			throw new Exception("GUI type not supported");
		CardLayout layout = (CardLayout) getLayout();
		layout.show(this, guiType.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean b) {
		// Forwards to each card rather than to the panel itself, so the widget's own enabled flag
		// is left unchanged.
		for (Iterator iter = this.componentList.iterator(); iter.hasNext();) {
			AbstractExchangeComponent element = (AbstractExchangeComponent) iter.next();
			element.setEnabled(b);
		}

	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled()
	{
		// Returns the state of the first card only, which is the popup card because it is added
		// first; an empty list would give false.
		for (Iterator iter = this.componentList.iterator(); iter.hasNext();) {
			return ((AbstractExchangeComponent) iter.next()).isEnabled();
		}
		return false;
	}

	public static synchronized boolean isGuiTypeSupported(WidgetGuiType guiType) {
		return supportedGuiList.contains(guiType);
	}

	/**
	 * The contract each card meets so that the widget can drive both cards the same way through
	 * componentList.
	 */
	private abstract class AbstractExchangeComponent extends JPanel {

		public abstract void setExchangeList(ListModel exchangeList, Exchange selectedExchange);

		protected abstract void setExchange(Exchange exchange);

		@Override
		public abstract void setEnabled(boolean b);
		@Override
		public abstract boolean isEnabled();

		public abstract void setEditable(boolean b);

	}

	private class ExchangeFilter implements Filter {

		@Override
		public boolean accepts(Object exchange) {

			// Null is rejected from the start; non-null objects begin as accepted.
			boolean result=exchange!=null;

			/*
			 * Check to see if the Exchange is a SyntheticExchange.  If so perform
			 * synthetic exchange related checks.
			 */
			if (exchange instanceof SyntheticExchange)
			{
				// A synthetic exchange is rejected unless synthetics are enabled and it is of type
				// BEP with session feature 22, or of type PRISM with session feature 4.
				result=false;
				if (!disableSynthetic)
				{
					SyntheticExchange tmpSyntheticExchange = (SyntheticExchange)exchange;

					/*
					 * Allow BEP if and only if we are licensed (feature 22).
					 */
					if (tmpSyntheticExchange.getExchangeType() ==
						SyntheticExchange.SyntheticExchangeType.BEP
						&& session.hasFeature(22))
					{
						result=true;

						/*
						 * Allow Prism if and only if we are licensed (feature 4).
						 */

					}
					else if (tmpSyntheticExchange.getExchangeType() ==
						SyntheticExchange.SyntheticExchangeType.PRISM
							 && session.hasFeature(4)) {
							result=true;

						}
				}

			}


			// For any Exchange instance the FX test alone sets the final result, replacing what
			// was decided above; for example, with fxExchangeOnly false, an exchange with IFX
			// behaviour is rejected.
			if (exchange instanceof Exchange)
			{
				boolean showFX=isFXExchange((Exchange)exchange);




				/*
				 * Show only FX exchanges, or only non-FX exchanges.
				 */
				if (fxExchangeOnly)
				{
					result = showFX;
				}
				else
				{
					result = !showFX ;
				}

			}
			return result;


		}

		/**
		 * Checks if the exchange has IFX or FX behaviour
		 */
		private boolean isFXExchange(Exchange exchange) {

			boolean result=false;

			Exchange.ExchangeBehaviour exchangeBehaviour = exchange.getExchangeBehaviour();

			// Only IFX and FX count as FX; any other behaviour, including null, gives false.
			if ((exchangeBehaviour ==Exchange.ExchangeBehaviour.IFX) ||( exchangeBehaviour== Exchange.ExchangeBehaviour.FX))
			{
				result = true;
			}

			return result;

		}
	}


	private class ExchangePopupComponent extends AbstractExchangeComponent {

		private BaseDesktop desktop;
		/**
		 * Non-null only while a dialog exists; PopupWindowListener clears it on close, so the next
		 * button click builds a fresh dialog from the current model.
		 */
		private ExchangePopup exchangePopup;
		private JTextField exchangeTextField;

		public ExchangePopupComponent() {

			super();
			buildGui();

		}

		@Override
		public void setEnabled(boolean b) {
			exchangeTextField.setEnabled(b);
			popupButton.setEnabled(b);
		}

		@Override
		public boolean isEnabled() {
			return exchangeTextField.isEnabled();
		}

		@Override
		public void setEditable(boolean b)
		{
			exchangeTextField.setEditable(b);
		}

		@Override
		protected void setExchange(Exchange exchange)
		{
			// Null or filtered-out exchanges clear the text and the popup's selection instead of
			// showing a value the list cannot hold.
			if (exchange==null || !exchangeFilter.accepts(exchange))
			{
				exchangeTextField.setText("");
				if (exchangePopup!=null)
				{
					exchangePopup.deselectAll();
				}
			}
			else
			{
				if (exchangePopup!=null)
				{
					exchangePopup.setSelectedExchange(exchange);
				}
				exchangeTextField.setText(exchange.getShortDisplayName());
			}


		}

		@Override
		public void setExchangeList(ListModel exchangeList, Exchange selectedExchange) {
			// Only an existing dialog is updated; a dialog created later reads exchangeModel when
			// it is constructed.
			if (exchangePopup != null) {
				exchangePopup.updateExchanges(exchangeList, selectedExchange);
			}
		}

		private void buildGui() {

			setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0);

			// Resetting the caret keeps the start of long names in view, and the tooltip shows the
			// full text when the field clips it.
			exchangeTextField = new JTextField(10)
			{
				@Override
				public void setText(String t)
				{
					super.setText(t);
					this.setCaretPosition(0);
				}
				@Override
				public String getToolTipText()
				{
					return super.getText();
				}
			};
			exchangeTextField.setEditable(false);
			// Registration is needed because no tooltip text is ever set, and getToolTipText is
			// overridden instead.
			ToolTipManager.sharedInstance().registerComponent(exchangeTextField);
			if (selectedExchange != null) {

				exchangeTextField.setText(selectedExchange.getShortDisplayName());

			}

			add(exchangeTextField, c);

			// The button takes the second column, fills vertically, and gets no extra width, so
			// the text field absorbs resizing.
			c.gridx++;
			c.fill = GridBagConstraints.VERTICAL;
			c.weightx = 0;
			popupButton = new JButton("...");
			popupButton.setMargin(GuiUtils.getNoMargin());


			popupButton.setActionCommand(EXCHANGE_SELECTION_ACTION);

			popupButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{

					// Null arguments make showPopup use the window ancestor as owner and the text
					// field panel's screen location.
					showPopup(null, null);
				}
			});
			this.add(popupButton, c);
			setOpaque(false);

		}

		private void showPopup(Window parent, Point point) {

			// An open dialog is reused and shown again rather than rebuilt.
			if (exchangePopup == null) {
				if (parent == null) {
					parent = SwingUtilities.getWindowAncestor(this);

				}
				// The owner type picks the matching ExchangePopup constructor.
				if (parent instanceof JDialog)
				{
					exchangePopup = new ExchangePopup((JDialog) parent, selectedExchange,
							exchangeModel, new PopupActionListener());
				} else if (parent instanceof JFrame)
				{
					exchangePopup =
							new ExchangePopup((JFrame)parent, selectedExchange, exchangeModel,
									new PopupActionListener());
				}

				exchangePopup.addWindowListener(new PopupWindowListener());
				exchangePopup.setLocation(point == null ? this.getLocationOnScreen() : point);
				exchangePopup.pack();
				exchangePopup.setTitle(dialogTitle);
			}
			exchangePopup.setVisible(true);

		}

		private class PopupActionListener implements ActionListener {

			@Override
			public void actionPerformed(ActionEvent ae) {

				// The action command is matched against short display names; an unknown command
				// leaves the selection unchanged.
				Exchange oldExchange = selectedExchange;

				
				// sets the new selection.
				Exchange newExchange = findExchangeByName(ae.getActionCommand());
				if (newExchange != null)
				{
					selectedExchange = newExchange;
					exchangeTextField.setText(selectedExchange.toString());
				}

				if (exchangePopup != null)
				{
					// Disposing the dialog triggers windowClosed, which clears exchangePopup for
					// the next click.
					exchangePopup.setVisible(false);
					exchangePopup.dispose();
				}

				// Events fire before setExchange3 syncs both cards; because selectedExchange is
				// already updated, the change event from setExchange3 carries the same old and new
				// value.
				ExchangeSelectionWidget.this.fireActionEvent(EXCHANGE_SELECTION_ACTION);
				ExchangeSelectionWidget.this.firePropertyChange2("EXCHANGE_SELECTION_CHANGE", oldExchange, selectedExchange);
				setExchange3(selectedExchange);
			}

		}

		private class PopupWindowListener extends WindowAdapter {

			@Override
			public void windowClosed(WindowEvent we) {
				// Detaches the listener from the dialog and drops the reference so that showPopup
				// builds a new dialog next time.
				if (exchangePopup != null) {
					exchangePopup.removeWindowListener(this);
					exchangePopup = null;
				}
			}
		}
	}

	private class ExchangePulldownComponent extends AbstractExchangeComponent implements ActionListener {

		public ExchangePulldownComponent() {

			super();
			buildGui();

		}




		@Override
		protected void setExchange(Exchange exchange)
		{
			// After clearing, the check below is skipped because the filter rejects null.
			if (exchange==null)
			{
				pulldownComboBox.setSelectedItem(null);
			}
			if (exchangeModel != null && exchangeModel.getSize()>0 && exchangeFilter.accepts(exchange))
			{
				pulldownComboBox.setSelectedItem(exchange);
			}

		}

		@Override
		public void setExchangeList(ListModel exchangeList, Exchange selectedExchange) {
			if (exchangeList == null)
			{
				return;
			}
			// The listener is removed while refilling so that removeAllItems and addItem do not
			// reach actionPerformed and change the selection.
			pulldownComboBox.removeActionListener(this);
			pulldownComboBox.removeAllItems();
			for (int i = 0; i < exchangeList.getSize(); i++)
			{
				pulldownComboBox.addItem(exchangeList.getElementAt(i));
			}
			pulldownComboBox.addActionListener(this);
			// Clears first, then restores the previous selection only if the filter still accepts
			// it.
			pulldownComboBox.setSelectedItem(null);
			if (exchangeList.getSize()>0 && exchangeFilter.accepts(selectedExchange))
			{
				pulldownComboBox.setSelectedItem(selectedExchange);
			}
		}

		@Override
		public void setEnabled(boolean b) {
			pulldownComboBox.setEnabled(b);

		}

		@Override
		public boolean isEnabled() {
			return pulldownComboBox.isEnabled();
		}

		@Override
		public void setEditable(boolean b)
		{
			pulldownComboBox.setEditable(b);

		}

		private void buildGui() {

			setLayout(new BorderLayout());

			add(pulldownComboBox, BorderLayout.CENTER);
			// Fills the combo box from the filtered model as the card is constructed.
			setExchangeList(exchangeModel, selectedExchange);

			setOpaque(false);

		}

		@Override
		public void actionPerformed(ActionEvent ae) {

			// Ignores anything that is not an Exchange, such as the null set while refilling.
			if (!(pulldownComboBox.getSelectedItem() instanceof Exchange))
			{
				return;
			}

			Exchange tmpExchange = (Exchange)pulldownComboBox.getSelectedItem();

			if (tmpExchange != null) {
				pulldownComboBox.setToolTipText(tmpExchange.getFullDisplayName());

			}
			// Fire property change.
			if (selectedExchange != pulldownComboBox.getSelectedItem())
			{
				// This is an identity comparison, so picking the exchange already selected fires
				// no events.
				Exchange oldExchange = selectedExchange;
				selectedExchange = (Exchange)pulldownComboBox.getSelectedItem();

				ExchangeSelectionWidget.this.fireActionEvent(EXCHANGE_SELECTION_ACTION);
				ExchangeSelectionWidget.this.firePropertyChange2("EXCHANGE_SELECTION_CHANGE", oldExchange, selectedExchange);
				setExchange3(selectedExchange);


			}



		}

	}

	@Override
	public void dispose() {
		// Stops settings changes from reaching a widget that is no longer used.
		GUISettings.getSettings().removeChangeListener(this);

	}

	/**
	 * Select a choice option
	 *
	 * @param choice the choice to add to the exchange list
	 */
	public void selectChoice(Choice choice) {
		// The choice is added to the exchange list through AnyChoiceUtil, and index 0 of the
		// resulting model is then selected.
		this.setExchangeList2(AnyChoiceUtil.prependExchange(this.exchangeModel, choice));

		this.selectExchangeAt(0);

	}

	public boolean hasSelectedExchange()
	{
		Exchange exchange = getExchange();

		// Counts as selected only when the widget is enabled (by the popup card's state) and an
		// exchange is set.
		if (isEnabled() && exchange!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


}
