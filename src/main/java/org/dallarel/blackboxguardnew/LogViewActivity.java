/*
 * Shows a fixed list of device event names and narrows it as the user types. Each text change
 * rebuilds arr_sort from lv_arr with the entries whose leading characters equal the typed text,
 * ignoring case. It then installs a fresh adapter over arr_sort, so the list reflects the whole
 * current text, not just the last keystroke.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class LogViewActivity extends Activity {
	private ListView lv1;
	private EditText ed;
	private String lv_arr[] = {
		"Power On",
		"Power Off",
		"Record Start",
		"Record Fail",
		"Directory Created",
		"Directory Deleted",
		"File Created",
		"File Deleted",
		"System Fail",
		"Format SD Card",
		"Event Record Started"
	};
	private ArrayList<String> arr_sort= new ArrayList<String>();
	int textlength=0;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.logview);
		lv1 = (ListView)findViewById(R.id.ListView01);
		ed = (EditText)findViewById(R.id.EditText01);
		lv1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, lv_arr));
		ed.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textlength=ed.getText().length();
				arr_sort.clear();
				for(int i=0;i<lv_arr.length;i++)
				{
					// Entries shorter than the typed text are skipped so subSequence stays in
					// range; typing "file" keeps "File Created" and "File Deleted".
					if(textlength<=lv_arr[i].length())
					{
						if(ed.getText().toString().equalsIgnoreCase((String)lv_arr[i].subSequence(0, textlength)))
						{
							arr_sort.add(lv_arr[i]);
						}
					}
				}
				lv1.setAdapter(new ArrayAdapter(LogViewActivity.this, android.R.layout.simple_list_item_1, arr_sort));
			}
		});
	}
}
