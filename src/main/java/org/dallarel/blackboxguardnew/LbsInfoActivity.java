/*
 * Shows the LBS reporting status and offers start, stop and setup buttons. Start and stop do not
 * talk to the server here. They set a static request flag on LeopardBoxActivity and close this
 * screen, with stop first asking for confirmation. Setup opens LbsPreferenceActivity. Whether
 * BackgroundService reports its event thread as running decides which of start or stop is enabled
 * and which status text is shown.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LbsInfoActivity extends Activity {
	String lastGpsString = "";
	String lastArrivedTime="";
	MyApp myApp;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		
		// 어플리케이션 시작시 선언하고 초기화가 필요한 전역변수 관련 클래스 init
		//MyApp파일은 Application를 상속받은 클래스입니다. 어플리케이션이 시작할때 만들어집니다.
		myApp = (MyApp)getApplicationContext();
		
	// The lbsinfo layout is set only for the model name "MOBI". The findViewById lookups below
	// depend on that layout being in place.
	if ("MOBI".equals(this.myApp.getModelName())){
		setContentView(R.layout.lbsinfo);	
	}
		
	
		
		Button lbsStartBtn = (Button)findViewById(R.id.lbsStartBtn);
		lbsStartBtn.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) 
			{		
				// Start takes effect at once with no confirmation, and finishing returns to the
				// previous activity.
				LeopardBoxActivity.requestEmergencyStart = true;
				LbsInfoActivity.this.finish();	
			}			
		});
		
		Button lbsStopBtn = (Button)findViewById(R.id.lbsStopBtn);
		lbsStopBtn.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) 
			{		
				
				String text1 = getResources().getString(R.string.AlertLbsStop);
				String text2 = getResources().getString(R.string.AlertApply);
				String text3 = getResources().getString(R.string.AlertCancel);
				
				
				AlertDialog.Builder alert = new AlertDialog.Builder(LbsInfoActivity.this);		      
				alert.setTitle(text1);
	           		         
				alert.setPositiveButton(text2, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// The stop flag is set only on Apply, and the activity finishes without
						// dismissing the dialog.
						LeopardBoxActivity.requestEmergencyStop = true;
						LbsInfoActivity.this.finish();	
					}
				});
						     
				alert.setNegativeButton(text3, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
					}
				});									
				alert.show();				
			}			
		});
		
		Button lbsSetupBtn = (Button)findViewById(R.id.lbsSetupBtn);
		lbsSetupBtn.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) 
			{				
				Intent myIntent = new Intent(getApplicationContext(),LbsPreferenceActivity.class);
				startActivity(myIntent);	
			}			
		});
		
		TextView lbsInfoView = (TextView)findViewById(R.id.lbsInfoLabel);
		
		// While the event thread runs, only Stop is enabled. Otherwise only Start is enabled, and
		// the disabled button is greyed with DKGRAY.
		if ( BackgroundService.eventThreadStatus()  )
		{
			lbsStartBtn.setEnabled(false); 
			lbsStartBtn.setTextColor(Color.DKGRAY);
			lbsStopBtn.setEnabled(true); 
			lbsStopBtn.setTextColor(Color.WHITE);
			// The label shows the status (running here, stopped in the else branch), then the last
			// unit ID and last transmit time kept in MyApp.
			lbsInfoView.setText(" 보고 상태 : 동작중\n Unit ID : "+myApp.getlastLbsUnitID()+"\n 최종보고시간 : "+myApp.getLastLbsDataTransmitTime()+"\n");
			
		}
		else{
			lbsStartBtn.setEnabled(true); 
			lbsStartBtn.setTextColor(Color.WHITE);
			lbsStopBtn.setEnabled(false); 
			lbsStopBtn.setTextColor(Color.DKGRAY);
			lbsInfoView.setText(" 보고 상태 : 중지\n Unit ID : "+myApp.getlastLbsUnitID()+"\n 최종보고시간 : "+myApp.getLastLbsDataTransmitTime()+"\n");
			
		}
		
	}	
}
