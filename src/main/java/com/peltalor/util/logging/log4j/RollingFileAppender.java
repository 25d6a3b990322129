package com.peltalor.util.logging.log4j;

import com.peltalor.util.logging.LogManager;

//------------------------------------------------------------------------------
//
// The RollingFileAppender allows the log file to be rolled
//   based on a set size.
//
//------------------------------------------------------------------------------

public class RollingFileAppender extends org.apache.log4j.RollingFileAppender
	{
	// SETFILE
	//
	// Method to set the rolling file appender file path.
	//

	@Override
  public void setFile(String filePath)
		{
		// The path goes through the LogManager first so size based rolling works on the resolved
		// file path.
		super.setFile(LogManager.getInstance().resolvePath(filePath));
		}
	}
