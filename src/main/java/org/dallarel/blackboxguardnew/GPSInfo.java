/*
 * Mutable latitude and longitude pair, both 0 until set, with a toString that prints both values
 * for logging.
 */
package org.dallarel.blackboxguardnew;

class GPSInfo {
	private double latitude = 0;
	private double longitude = 0;

	public GPSInfo() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double val) {
		latitude = val;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double val) {
		longitude = val;
	}

	@Override
	public String toString() {
		return "GPSInfo - latitude: " + Double.toString(getLatitude())
				+ " longitude: " + Double.toString(getLongitude());
	}
}
