/*
 * Sends one fixed test location report over HTTP each time the start button is tapped, and logs
 * the reply body; the stop button's handler does nothing. parseLatOrLongVal turns a
 * degrees-and-minutes coordinate into decimal degrees.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientActivity extends Activity {
		
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		setContentView(R.layout.httptest);
		
		Button lbsTestStartBtn = (Button) findViewById(R.id.lbsTestStartBtn);
		
		lbsTestStartBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				//start httpclient
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// The server address and port come from static LbsPreferenceInfo fields. Every
					// query value, from unit ID to event type, is fixed, so each tap sends the
					// same report.
					String url = LbsPreferenceInfo.lbs_server_ip_address + ":" + LbsPreferenceInfo.lbs_server_port + "/report?unitID=MOBI-001&date=20130111&time=121402&phone=01000000000&gpsLat=37.483995&gpsLong="
							+ "126.879042&speed=0.16&drivingMode=P&eventType=N";
		            HttpGet get = new HttpGet(url);
		            // 서버로 보내기
		            HttpResponse responseGet = httpClient.execute(get);
		            HttpEntity resEntityGet = responseGet.getEntity();
		            if (resEntityGet != null) { 
		                //결과를 처리합니다. 
		            	Log.i("GET RESPONSE", EntityUtils.toString(resEntityGet));
		            }
				} catch(Exception e) {
					// Any failure, from a malformed URL to a network error, is only printed; the
					// tap has no other effect.
					e.printStackTrace();
				}
			}
		});
		
		Button lbsTestStopBtn = (Button) findViewById(R.id.lbsTestStopBtn);
		
		lbsTestStopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
			}
		});
	}

	/**
	 * Reads val as ddmm.mmmm: the whole part of val/100 is degrees, and the rest times 100 is
	 * minutes, divided by 60. For "3729.0397" that gives 37 + 29.0397/60 = 37.483995, and positive
	 * false negates it. A string that fails to parse returns -1.0 unsigned, because the negation
	 * is skipped.
	 */
	protected double parseLatOrLongVal(String val, boolean positive) {
		double parsedDegree = -1.0;
		
		try {
			double rawDegree;
			
			rawDegree = Double.parseDouble(val);		
			double percent = 0;
			
			percent = ((((rawDegree/100) - ((int)(rawDegree/100)))*100)/60);
			
			parsedDegree = ((int)(rawDegree/100)) + percent; 
			if(!positive)
				parsedDegree *= -1;
			

		} catch (final NumberFormatException nfe) {			
		}
		return parsedDegree;
	}
}
