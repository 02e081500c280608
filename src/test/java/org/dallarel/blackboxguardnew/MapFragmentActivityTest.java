/*
 * Tests the map built from a recording. VideoActivity's map button opens MapFragmentActivity,
 * which reads GPS sentences stored at the end of the recording file and marks the route's start
 * and end. openMap writes a file holding "video" followed by the given trailer. parseSentence and
 * parseLatOrLongVal are also called directly, to check how coordinates convert and which sentences
 * without a fix are skipped.
 */
package org.dallarel.blackboxguardnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapFragmentActivityTest extends AppTest {
	/**
	 * Four sentences: a valid RMC, an RMC with status V and no position, a GGA, and a valid RMC in
	 * the southern and western hemispheres.
	 */
	static final String TRAILER = "$GPRMC,093015.000,A,3733.5000,N,12652.3000,E,0.16,0.0,161226,,,A\r\n"
			+ "$GPRMC,093016.000,V,,,,,,,161226,,,N\r\n"
			+ "$GPGGA,093016.000,3733.6000,N,12652.4000,E,1,08,1.0,10.0,M,,M,,\r\n"
			+ "$GPRMC,093017.000,A,3733.7000,S,12652.5000,W,0.20,0.0,161226,,,A\r\n";

	MapFragmentActivity openMap(String trailer) throws Exception {
		File recording = saved("REC_1216093015.avi");
		recording.getParentFile().mkdirs();
		Files.write(recording.toPath(), ("video" + trailer).getBytes(StandardCharsets.US_ASCII));
		Intent intent = new Intent().putExtra("title", recording.getPath());
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		video.findViewById(R.id.mapBtn).performClick();
		return next(video, MapFragmentActivity.class);
	}

	static GoogleMap map(MapFragmentActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment1)).getMap();
	}

	static void assertAt(double latitude, double longitude, LatLng point) {
		assertEquals(latitude, point.latitude, 1e-6);
		assertEquals(longitude, point.longitude, 1e-6);
	}

	@Test
	public void routeRunsThroughEveryFixFromStartToEnd() throws Exception {
		// The trailer is followed by MOBI and its own length padded to eight digits. Without this
		// ending, the screen reports no GPS data, as aRecordingWithoutGpsDataWarns checks.
		String block = TRAILER + "MOBI" + String.format("%08d", TRAILER.length());
		GoogleMap map = map(openMap(block));
		assertEquals("START", map.markers.get(0).getTitle());
		// 3733.5000 N is 37 + 33.5/60 = 37.558333. The end point is negative because the last fix
		// is S and W: -(37 + 33.7/60) and -(126 + 52.5/60).
		assertAt(37.558333, 126.871667, map.markers.get(0).getPosition());
		assertEquals("END", map.markers.get(1).getTitle());
		assertAt(-37.561667, -126.875, map.markers.get(1).getPosition());
		assertEquals(2, map.polylines.get(0).getPoints().size());
		assertEquals(Color.RED, map.polylines.get(0).getColor());
		assertEquals(8, map.polylines.get(0).getWidth(), 0);
		// The camera centres on the start point at zoom 14.
		assertAt(37.558333, 126.871667, map.cameraPosition.target);
		assertEquals(14, map.cameraPosition.zoom, 0);
	}

	@Test
	public void aRecordingWithoutGpsDataWarns() throws Exception {
		openMap("no trailer here");
		assertEquals(text(R.string.AlertNoGPSData), org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void sentencesGiveSignedDegreesAndThoseWithoutFixAreSkipped() throws Exception {
		MapFragmentActivity map = openMap("");
		// Cleared so that only the sentences below are counted.
		map.gpsInfoList.clear();
		map.parseSentence("$GPGGA,093016.000,3733.6000,S,12652.4000,E,1,08,1.0,10.0,M,,M,,");
		// Skipped here: a GGA with fix quality 0 and empty fields, an RMC with status V, an RMC
		// with an unreadable latitude, and the two sentences cut off after the longitude.
		map.parseSentence("$GPGGA,093016.000,,,,,0,00,,,M,,M,,");
		map.parseSentence("$GPRMC,093016.000,V,,,,,,,161226,,,N");
		map.parseSentence("$GPRMC,093016.000,A,north,N,12652.4000,E,0,0,161226,,,A");
		map.parseSentence("$GPRMC,093017.000,A,3733.7000,N,12652.5000");
		map.parseSentence("$GPGGA,093017.000,3733.7000,N,12652.5000");
		assertEquals(1, map.gpsInfoList.size());
		// 3733.6000 S gives -(37 + 33.6/60) = -37.56, and 12652.4000 E gives 126 + 52.4/60 =
		// 126.873333.
		assertEquals(-37.56, map.gpsInfoList.get(0).getLatitude(), 1e-6);
		assertEquals(126.873333, map.gpsInfoList.get(0).getLongitude(), 1e-6);
		// An unreadable value gives -1, and the five-digit value with the flag false comes out
		// below zero.
		assertEquals(-1, map.parseLatOrLongVal("north", true), 0);
		assertTrue(map.parseLatOrLongVal("12652.4000", false) < 0);
	}
}
