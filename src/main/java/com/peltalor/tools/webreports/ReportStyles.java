/*
 * Adds CSS rules to a Swing HTML stylesheet so that report pages rendered from it get styling for
 * a header id and for box, backing, page-navigation, side-bar and title classes. Each rule is
 * built as one string of newline-separated declarations and passed to addRule.
 */
package com.peltalor.tools.webreports;

import javax.swing.text.html.StyleSheet;

public class ReportStyles {

	/**
	 * Rules go into the stylesheet passed in. The report frame passes its editor kit's stylesheet
	 * and calls this before it creates the document, so pages loaded later can use these
	 * selectors.
	 */
	public static void addStyleRules(StyleSheet stylesheet) {
		stylesheet.addRule("#header\t{"	+
				"\n" +"font-size : 25px;"+ 
				"\n" +"color : white;" +
				"\n" +"background-color : blue;" + 
				"\n" +"margin : 30px;" + 
				"\n" +"padding : 12px;" +
				"\n" +"border-style : solid;" +
				"\n" +"border-color : orange;" + 
				"\n" +"text-align : center;" + 
				"\n" +"}");
		stylesheet.addRule(
				".parameterBox\t{" +
				"\n" +"float : left;" +
				"\n" +"margin-left : auto"+
				"\n" +"margin-right : auto;" +
				"\n" +"padding : 20px;" +
				"\n" +"background-color : ffe3bf;" +
				"\n" +"}");
		stylesheet.addRule(
				".box\t{" +
				"\n" +"float : left;" +
				"\n" +"margin-left : auto"+
				"\n" +"margin-right : auto;" +
				"\n" +"width : 75%;" +
				"\n" +"margin : 0px 75px 0px 75px;" +
				"\n" +"padding : 20px;" +
				"\n" +"background-color : ffe3bf;" +
				"\n" +"}");
		stylesheet.addRule(
				".backing\t{" +
				"\n" +"margin-left : auto"+
				"\n" +"margin-right : auto;" +
				"\n" +"width : 100%;" +
				"\n" +"margin : 0px 75px 0px 75px;" +
				"\n" +"padding : 50px;" +
				"\n" +"background-color : ffe3bf;" +
				"\n" +"}");
		// The pageNav rule uses the same horizontal margins as box and backing.
		stylesheet.addRule(
				".pageNav\t{" +
				"\n" +"margin : 0px 75px 0px 75px;" +
				"\n" +"padding : 2px 20px 5px 20px;" +
				"\n" +"background-color : ffe3bf;" +
				"\n" +"}");
		// The sideBar rule floats left on a blue background, the same colour as the header.
		stylesheet.addRule(
				".sideBar\t{" +
				"\n" +"margin : 15px;" +
				"\n" +"float : left;" +
				"\n" +"padding : 3px;" +
				"\n" +"background-color : blue;" +
				"\n" +"}");
		stylesheet.addRule(
				".reportTitle\t{" +
				"\n" +"color : black;" +
				"\n" +"font-size : 20px;" +
				"\n" +"}");
	}

}
