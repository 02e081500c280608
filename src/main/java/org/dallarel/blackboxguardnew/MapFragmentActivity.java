/*
 * Reads GPS fixes stored as text at the end of a recording file and draws them as a route on a
 * Google map. onCreate takes the file path from the "title" extra, and getSentence finds the text
 * block by its trailing signature and length field. Each $GPRMC line goes through parseSentence
 * and parseLatOrLongVal into gpsInfoList, and the list is drawn as a red polyline with START and
 * END markers. When no point was parsed, a warning dialog is shown instead, and closing it
 * finishes the activity.
 */
package org.dallarel.blackboxguardnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapFragmentActivity extends FragmentActivity {
	
	/**
	 * The file ends with a 4-byte signature followed by an 8-character decimal length of the text
	 * block; these two sizes locate that tail.
	 */
	private static final int SIZE_OF_DATA_LENGTH_FIELD = 8;
	private static final int SIZE_OF_SIGNATURE 	= 4;
	
	private GoogleMap googleMap;
	private String title;
	
	protected ArrayList<String> gpsSentence;
	protected StringBuilder buffer = null;
	protected ArrayList<GPSInfo> gpsInfoList = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        
        List<LatLng> latlngList = new ArrayList<LatLng>();
        
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
   
        gpsInfoList	= new ArrayList<GPSInfo>();
    	try
    	{
    		getSentence(title);
    	}
    	catch(IOException | RuntimeException e) {
    		e.printStackTrace();
    	}
    	
	    
    	// With no points, the dialog's Close button finishes the activity, and the map gets no
    	// markers.
    	if (gpsInfoList.isEmpty() == true) 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			
			alert.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
			
			String 	title 	= getResources().getString(R.string.AlertWarning);
			String	msg		= getResources().getString(R.string.AlertNoGPSData);
			alert.setTitle(title);
			alert.setMessage(msg);
			alert.show();
		}
        
    	if (googleMap == null) {
    		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1)).getMap();
    		// check if map is created successfully or not
    		if (googleMap != null && !gpsInfoList.isEmpty()) { 
    			double latitude = 0;
    			double longitude = 0;
    			
    			boolean isFirstPoint = true;
    			
    			Iterator<GPSInfo> gpsInfos_iterator = gpsInfoList.iterator();
    			while(gpsInfos_iterator.hasNext())
    			{
    				GPSInfo gpsInfos = gpsInfos_iterator.next();
    				latitude = gpsInfos.getLatitude();
    				longitude = gpsInfos.getLongitude();
    			
    				// The camera centers on the first point at zoom 14; later points only extend
    				// the line.
    				if(isFirstPoint) {
						
    					isFirstPoint = false;
						googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title("START"));

						LatLng latlng = new LatLng(latitude, longitude);
						CameraPosition cp = new CameraPosition.Builder().target(latlng).zoom(14).build();
						googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
					}
    				latlngList.add(new LatLng(latitude, longitude));
    			}
    			    			
    			// PolylineOptions 객체를 생성한 후 해당 객체에 좌표 데이터를 추가시킨다. 
    	    	PolylineOptions pOptions = new PolylineOptions().addAll(latlngList);
    	   
    	    	// PolylineOptions 객체를 이용하여 구글맵에 선을 긋는다. 
    	    	Polyline pLine = googleMap.addPolyline(pOptions);
    	    	pLine.setColor(Color.RED);
    	    	pLine.setWidth(8);

    	    	// latitude and longitude still hold the last point from the loop, so END marks
    	    	// where the route stops.
    	    	googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title("END"));
    	    	
    		}
    	}
    }
    
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    protected void getSentence(String fileName) throws IOException {
		File file = new File(fileName);
		RandomAccessFile access = new RandomAccessFile(file, "r");
		try {
		// go to data length part
		access.seek(file.length() - SIZE_OF_SIGNATURE - SIZE_OF_DATA_LENGTH_FIELD);
		String signature = access.readLine();
		if( signature.contains("MOBI")) {
			
			String textSizeString = signature.substring(SIZE_OF_SIGNATURE);
			int textSize = Integer.parseInt(textSizeString);
			// Jumps back by the text size to the first line of the block; lines are then read
			// until end of file.
			access.seek(file.length() - SIZE_OF_SIGNATURE - SIZE_OF_DATA_LENGTH_FIELD - textSize);
			while(true) {
				
				String sentence = access.readLine();
				if (sentence == null) {
					break;
				}
				
				if(sentence.contains("$GPRMC")) {
					// Anything before the '$' on the line is dropped so the sentence starts with
					// its tag.
					int index = sentence.indexOf("$");
					String gpsSentence = sentence.substring(index);
					parseSentence(gpsSentence);
				}
			}
		}
		} finally {
		access.close();
		}
    }
    
	protected void parseSentence(String sentence) {
		String[] words = sentence.split(",");
		
		int latIdx = -1;
		int lngIdx = -1;
		int latDirIdx = -1;
		int lngDirIdx = -1;
		
		// split drops trailing empty fields, so the length checks keep the direction indices in
		// range. An empty latitude or longitude field leaves the indices at -1, and the sentence
		// adds no point.
		if(words[0] != null && words[0].equals("$GPRMC") && words.length > 6) {
			if(words[3] != null && !words[3].equals("") && words[5] != null && !words[5].equals("")) {
				latIdx = 3;
				latDirIdx = 4;
				lngIdx = 5;
				lngDirIdx = 6;
			}
		}
		else if(words[0] != null && words[0].equals("$GPGGA") && words.length > 5) {
			if(words[2] != null && !words[2].equals("") && words[4] != null && !words[4].equals("")) {
				latIdx = 2;
				latDirIdx = 3;
				lngIdx = 4;
				lngDirIdx = 5;
			}
		}

		if(latIdx != -1 && lngIdx != -1) {
			
			double lat = parseLatOrLongVal(words[latIdx], words[latDirIdx].equals("N"));
			double lng = parseLatOrLongVal(words[lngIdx], words[lngDirIdx].equals("E"));
			// -1 is the failure value returned by parseLatOrLongVal.
			if(lat != -1 && lng != -1) {
				
				GPSInfo gpsInfo	= new GPSInfo();
				gpsInfo.setLatitude(lat);
				gpsInfo.setLongitude(lng);
				gpsInfoList.add(gpsInfo);
			}
		}

	}
	
	protected double parseLatOrLongVal(String string, boolean positive) {
		double val = -1;
		try {
			val = Double.parseDouble(string);
			// Converts NMEA ddmm.mmmm to decimal degrees: 3723.2475 gives 37 degrees plus
			// 23.2475/60, about 37.387458. A direction other than N or E negates the result.
			double valPost	= ((val / 100) - ((int) (val / 100))) * 100 / 60;
			val = (int) (val / 100) + valPost;
			
			if(positive == false) {
				return val *= -1;
			}
			
		} catch (NumberFormatException e) {
			return -1;
		}

		return val;
	}
}
