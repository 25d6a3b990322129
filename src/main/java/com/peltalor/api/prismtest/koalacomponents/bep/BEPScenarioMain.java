package com.peltalor.api.prismtest.koalacomponents.bep;

import org.apache.log4j.Logger;

public class BEPScenarioMain extends Object
{

	public static final String COPYRIGHT = "Copyright (c) Sample Software Corp 2000-2005";
	private static Logger logger = Logger.getLogger(BEPScenarioMain.class);

	public BEPScenarioMain()
	{

	}
}// end of BEPScenarioMain
