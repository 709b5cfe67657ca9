/*
 * Single-method callback for radar refresh events; the radar viewer implements it to update its
 * frame indicator.
 */
package com.zalvira.beweather;

public interface RadarRefreshCallback
{
	public void onRefresh();
}
