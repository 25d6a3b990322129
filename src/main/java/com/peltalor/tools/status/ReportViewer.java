/*
 * Wraps the JasperReports viewer for in-app report display. The constructor hides the save, print
 * and reload buttons and adds keyboard mnemonics for zoom and paging. On 4K displays it also
 * raises the zoom and enlarges the toolbar controls.
 */
package com.peltalor.tools.status;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

/**
 * Subclass of JRViewer to tweak the look-and-feel.
 * 
 */
public class ReportViewer extends JRViewer
{
	
	private static final long serialVersionUID = 2684674079886377316L;

	public ReportViewer(JasperPrint report) throws JRException
	{
		super(report);
		
		/* Hide buttons that are not needed here */
		btnSave.setVisible(false);		
		btnPrint.setVisible(false);
		btnReload.setVisible(false);
		
		/* Mnemonics to the buttons */
		btnZoomIn.setMnemonic(KeyEvent.VK_ADD);
		btnZoomOut.setMnemonic(KeyEvent.VK_SUBTRACT);
		btnNext.setMnemonic(KeyEvent.VK_RIGHT);
		btnPrevious.setMnemonic(KeyEvent.VK_LEFT);
		
		/* Larger zoom and button sizes on 4K displays */
		if (RecapPanel.IS_4K_DISPLAY)
		{
			
			// The 4K flag is read from RecapPanel once, at construction.
			setZoomRatio(1.5f);
			
			Dimension small = new Dimension(50, 30);
			Dimension medium = new Dimension(110, 30);
			
			btnZoomIn.setPreferredSize(small);
			btnZoomOut.setPreferredSize(small);
			btnFirst.setPreferredSize(small);
			btnLast.setPreferredSize(small);
			btnPrevious.setPreferredSize(small);
			btnNext.setPreferredSize(small);
			txtGoTo.setPreferredSize(small);
			btnActualSize.setPreferredSize(small);
			btnFitPage.setPreferredSize(small);
			btnFitWidth.setPreferredSize(small);
			cmbZoom.setPreferredSize(medium);
			
		}

		
	}
	
	/**
	 * Replaces the shown report with another print and redraws the current page; loadReport must
	 * come first so refreshPage draws the new content.
	 */
	public void displayPrint(JasperPrint report)throws JRException
	{
		loadReport(report);
		refreshPage();
	}
	
	
}
