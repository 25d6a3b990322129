package com.peltalor.util.logging.log4j;

import com.peltalor.util.logging.LogManager;

//------------------------------------------------------------------------------
//
// The DailyRollingFileAppender allows the log file to be rolled
//   over daily (based on the date).  The file path is resolved
//   through the LogManager before it is set.
//
//------------------------------------------------------------------------------

public class DailyRollingFileAppender extends org.apache.log4j.DailyRollingFileAppender 
	{
	// SETFILE
	//
	// Method to set the rolling file appender file path.
	//

	@Override
  public void setFile(String filePath)
		{
		// The path goes through the LogManager before log4j sees it, so the file opened and later
		// rolled is the resolved one, not the configured text.
		super.setFile(LogManager.getInstance().resolvePath(filePath));
		}
	}
