/*
 * A selector offering three price directions, B, C and LEVEL, as grouped radio buttons, with C
 * selected at start. A user's choice updates the stored direction and is passed on to the
 * registered ActionListeners with this component as the event source. A card layout switches
 * between the buttons and an empty placeholder of the same slot.
 */
package com.peltalor.generalgui.ui.comp.lme;

import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class PriceDirectionComponent extends JComponent {
	/**
	 * The control panel was added first and the empty placeholder last, so first shows the buttons
	 * and last hides them.
	 */
	public void showControls(boolean b) {
		if(b) {
			cardLayout.first(this);
		} else {
			cardLayout.last(this);
		}
	}

	private CardLayout cardLayout;


	public static enum PriceDirection {

		B(), C(), LEVEL()
	}

	private PriceDirection direction = PriceDirection.C;



	private JRadioButton bButton;

	private JRadioButton cButton;

	private JRadioButton levelButton;

	public PriceDirectionComponent() {
		init();
	}

	public void addActionListener(ActionListener ac) {
		listenerList.add(ActionListener.class, ac);
	}

	public PriceDirection getDirection() {
		return direction;
	}

	public void setDirection(PriceDirection direction) {
		// Changes are applied through setSelected, which in Swing fires no action event, so
		// registered listeners are not told of this change.
		if (this.direction != direction) {
			this.direction = direction;
			if (direction == PriceDirection.B) {
				bButton.setSelected(true);
			} else if (direction == PriceDirection.LEVEL) {
				levelButton.setSelected(true);
			} else if (direction == PriceDirection.C) {
				cButton.setSelected(true);
			}
		}
	}

	protected void directionChanged(ActionEvent e) {

		JRadioButton button = (JRadioButton)e.getSource();
		if(button == bButton) {
			direction = PriceDirection.B;
		} else if (button == levelButton) {
			direction = PriceDirection.LEVEL;
		} else {
			direction = PriceDirection.C;
		}

		ActionListener[] listenerArray = listenerList.getListeners(ActionListener.class);
		if(listenerArray != null) {
			// The event is rebuilt with this component as source, keeping the id, command, time
			// and modifiers of the button's event.
			ActionEvent event = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
			for(int i = 0; i < listenerArray.length; i++) {
				listenerArray[i].actionPerformed(event);
			}
		}
	}



	private void init() {
		// One shared action serves all three buttons, so every click ends in directionChanged.
		PriceDirectionAction action = new PriceDirectionAction();
		bButton = createRadioButton(action, "B");

		cButton = createRadioButton(action, "C");
		// Preselecting C matches the initial value of the direction field.
		cButton.setSelected(true);
		boolean b = cButton.isSelected();
		levelButton = createRadioButton(action, "Lvl");
		ButtonGroup group = new ButtonGroup();
		group.add(cButton);
		group.add(levelButton);
		group.add(bButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 3, 1, 0));
		buttonPanel.add(cButton);

		buttonPanel.add(levelButton);
		buttonPanel.add(bButton);

        JPanel placeHolder = new JPanel();
        cardLayout = new CardLayout();
        setLayout(cardLayout);
        add(buttonPanel, "control");
        add(placeHolder, "empty");

	}

	private JRadioButton createRadioButton(Action action, String text) {
		JRadioButton button = new JRadioButton(action);
		button.setText(text);
		button.setMargin(new Insets(0,0,0,0));
		// Zero margins and the platform button border give the radio buttons a button-like look.
		button.setBorder(UIManager.getBorder("Button.border"));
		button.setBorderPainted(true);
		button.setFocusPainted(false);
		return button;
	}


	class PriceDirectionAction extends AbstractAction {
		 public void actionPerformed(ActionEvent e) {
		 	directionChanged(e);
		 }
	}
}
