/*
 * Stores the report receiver; reporting of events and of stats is enabled exactly when it is a
 * non-empty string.
 */
package com.velledex.common.config;

import app.settings.WifiSecurityHelper;

public class ReportConfig implements MoboConfigBase
{
	private String reportReceiver;

	public String getReportReceiver()
	{
		return reportReceiver;
	}

	/**
	 * Same check as isReportStats, so the two cannot be turned on separately.
	 */
	public boolean isReportEvents()
	{
		return WifiSecurityHelper.isNotEmptyString(reportReceiver);
	}

	public boolean isReportStats()
	{
		return WifiSecurityHelper.isNotEmptyString(reportReceiver);
	}

	public void setReportReceiver(String reportReceiver)
	{
		this.reportReceiver = reportReceiver;
	}

	@Override
	public void validate() throws IllegalArgumentException
	{

	}
}
