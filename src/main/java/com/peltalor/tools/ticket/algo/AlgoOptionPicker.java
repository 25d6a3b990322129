/*
 * Dialog that lists the allowed options of an algo tag as a grid of toggle buttons, one per
 * option, in a single button group. Pressing a button stores an OptionAlgoValue for that option as
 * the selection, hides the dialog and then forwards the button's event to the listener given at
 * construction, which can read the choice through getSelection. setTag rebuilds the grid for
 * another tag and resizes the dialog to fit.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.OptionAlgoValue;
import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class AlgoOptionPicker extends BaseDialog
{
	private OptionAlgoValue selection;
	private ActionListener listener;
	private AlgoTag tag;
	

	public AlgoOptionPicker(JDialog parent, AlgoTag tag, OptionAlgoValue selection, ActionListener al)
	{
		super(parent);
		init(tag, selection, al);
	}
	
	public AlgoOptionPicker(JFrame parent, AlgoTag tag, OptionAlgoValue selection, ActionListener al)
	{
		super(parent);
		init(tag, selection, al);
		// Only the frame-owned picker is shown without a title bar.
		setUndecorated(true);
	}

	private void init(AlgoTag tag, OptionAlgoValue selection, ActionListener al)
	{
		this.selection = selection;
		this.listener = al;
		this.tag = tag;
		buildOptions();
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}
	
	public void setTag(AlgoTag tag)
	{
		// A null tag leaves the current buttons in place.
		if (tag == null) return;
		
		if(this.tag != null) {
			// Clearing the old grid first keeps two option panels from being stacked in the
			// content pane.
			getContentPane().removeAll();
		}

		this.tag = tag;
		buildOptions();
		pack();
	}
	
	
	protected void buildOptions()
	{
		ButtonGroup bg;
		JToggleButton tb;
		JPanel panel;
		Container c = getContentPane();
		List<AlgoTag.AlgoOption> options = tag.getPossibleValues();
		// A tag with no possible values gets no panel at all.
		if (options == null) return;

		int count = options.size();
		// An even option count gives two columns and an odd one three; e.g. 4 options fill 2 rows
		// of 2, and 5 options fill 2 rows of 3.
		int cols = count % 2 == 0 ? 2 : 3;

		panel = new JPanel(new GridLayout(0, cols));
		panel.setBorder(BorderFactory.createCompoundBorder
						(BorderFactory.createEmptyBorder(2, 2, 2, 2),
						 BorderFactory.createTitledBorder(tag.getDisplayName())));
		panel.setBackground(Color.GRAY);
		bg = new ButtonGroup();
		AlgoTag.AlgoOption prevOpt = null;
		AlgoTag.AlgoOption nextOpt = null;
		AlgoTag.AlgoOption thisOpt = null;
		String val = null;
		
		for (final AlgoTag.AlgoOption opt : options) {
			val = opt.getDisplayValue();
			tb = new JToggleButton(val);
			bg.add(tb);
			if (selection != null && thisOpt != null && thisOpt.equals(selection.getValue())) {
				tb.setSelected(true);
			}
			tb.setActionCommand(val);
			tb.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					// The selection is replaced before the listener runs, so the listener sees the
					// new choice.
					selection = new OptionAlgoValue(tag, opt);
					hidePicker();
					listener.actionPerformed(ae);
				}
			});
			// Non-focusable buttons leave keyboard focus where it was.
			tb.setFocusable(false);
			panel.add(tb);
		}
		c.add(panel, BorderLayout.CENTER);
	}
	
	private void hidePicker()
	{
		this.setVisible(false);
	}

	public void setSelection(OptionAlgoValue selection)
	{
		this.selection = selection;
	}
	
	public OptionAlgoValue getSelection()
	{
		return selection;
	}
}
