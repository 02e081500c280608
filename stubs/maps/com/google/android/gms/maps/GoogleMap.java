// Stand-in for Google Play services' GoogleMap: draws nothing, but keeps the markers, polylines
// and camera position it is handed so that what the activity drew can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	public CameraPosition cameraPosition;

	/**
	 * Returns nothing in this stub, unlike the real GoogleMap, which returns the added Marker.
	 */
	public final void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public final Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints());
		polylines.add(polyline);
		return polyline;
	}

	public final void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}
}
