/*
 * Lets the user pick a device model from a spinner and remembers the choice. On creation, the
 * position stored in the "ModelPref" file preselects the spinner. onStop saves the current
 * position and sets the live channel count in MyApp from it.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class ModelPreferenceActivity extends Activity {
	
	private static final String TAG = "ModelPreferenceActivity";
	static Intent intent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modelchange);
		
		// onStop writes to the same "ModelPref" file.
		SharedPreferences ModelPref = getSharedPreferences("ModelPref", MODE_PRIVATE);
		
		Spinner s = (Spinner) findViewById(R.id.spinner);                       
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.model_select, R.layout.spinerlayout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		                       
		// Position 0 is used when nothing was saved yet.
		int select = ModelPref.getInt("ModelNumber",  0);
		s.setAdapter(adapter);
		s.setSelection(select);
	}
	
	private void alertInputError() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		String 	title 	= getResources().getString(R.string.AlertWarning);
		String	msg		= getResources().getString(R.string.AlertEmergencyInputError1);
		alert.setTitle(title);
		alert.setMessage(msg);
		
		alert.show();
	}
	
	@Override
	public void onBackPressed() {
		CallPreferenceInfo.getPrefs();
		super.onBackPressed();
	}
	
	/**
	 * Runs on every stop, not only on back, so the choice is kept however the screen is left.
	 */
	public void onStop() {
		SharedPreferences ModelPref = getSharedPreferences("ModelPref", MODE_PRIVATE);
		SharedPreferences.Editor editor = ModelPref.edit();
		MyApp myApp = (MyApp)getApplicationContext();
		
		Spinner s = (Spinner)findViewById(R.id.spinner);
		int selectedPosition = s.getSelectedItemPosition();
		
		// commit writes synchronously, so the value is stored before the channel count changes.
		editor.putInt("ModelNumber", selectedPosition);
		editor.commit();
		
		// Position 0 means two live channels and 1 means one; any other position leaves the
		// current count unchanged.
		if(selectedPosition == 0){
			myApp.setLiveChannelCount(2);
		}
		else if(selectedPosition == 1){
			myApp.setLiveChannelCount(1);
		}
		
		super.onStop();
	}
	
}
