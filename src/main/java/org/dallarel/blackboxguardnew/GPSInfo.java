package org.dallarel.blackboxguardnew;

/**
 * Mutable latitude/longitude pair, both 0 until set; toString formats both for logging.
 */
class GPSInfo {
	private double __latitude = 0;
	private double __longitude = 0;

	public GPSInfo() {
	}

	public double getLatitude() {
		return __latitude;
	}

	public void setLatitude(double val) {
		__latitude = val;
	}

	public double getLongitude() {
		return __longitude;
	}

	public void setLongitude(double val) {
		__longitude = val;
	}

	@Override
	public String toString() {
		return "GPSInfo - latitude: " + Double.toString(getLatitude())
				+ " longitude: " + Double.toString(getLongitude());
	}
}
