package com.zalvira.beweather;

/**
 * One radar overlay request: the map centre and bounds in degrees, the radius in miles and the
 * filled-in URL. The map viewers keep the request on screen and the one being downloaded.
 */
final class RadarParams
{
	double latitude;
	double longitude;
	double minLatitude;
	double maxLatitude;
	double minLongitude;
	double maxLongitude;
	/**
	 * Set by OsmRadarOverlay.reloadRadar to the smaller of the two half spans.
	 */
	double radius;
	String url;
}
