/*
 * Shows two tabs, a local file list and a remote folder list, and opens on the local one. Both
 * tabs launch their activity with the same extras: mode "new", and initialize and request set to
 * true. Both intents also carry FLAG_ACTIVITY_SINGLE_TOP.
 */
package org.dallarel.blackboxguardnew;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class FileViewActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileview);
		// create the TabHost that will contain the Tabs
		TabHost tabHost = getTabHost();
		TabHost.TabSpec tabSpecLocal = tabHost.newTabSpec("tab01");
		Intent selectedContentLocal = new Intent(this,
				LocalFileViewActivity.class);
		selectedContentLocal.putExtra("mode", "new");
		selectedContentLocal.putExtra("initialize", true);
		selectedContentLocal.putExtra("request", true);
		// SINGLE_TOP makes a relaunch reuse an instance that is already at the top of the stack
		// instead of stacking another one.
		selectedContentLocal.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tabSpecLocal.setContent(selectedContentLocal);
		String titleLocal = getResources().getString(R.string.LocalFile);
		tabSpecLocal.setIndicator(titleLocal,
				getResources().getDrawable(R.drawable.tap_icon_local));
		tabHost.addTab(tabSpecLocal);

		TabHost.TabSpec tabSpecRemote = tabHost.newTabSpec("tab02");
		Intent selectedContentRemote = new Intent(this,
				RemoteFolderViewActivity.class);
		selectedContentRemote.putExtra("mode", "new");
		selectedContentRemote.putExtra("initialize", true);
		selectedContentRemote.putExtra("request", true);
		selectedContentRemote.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tabSpecRemote.setContent(selectedContentRemote);
		String titleRemote = getResources().getString(R.string.RemoteFile);
		tabSpecRemote.setIndicator(titleRemote,
				getResources().getDrawable(R.drawable.tap_icon_remote));
		tabHost.addTab(tabSpecRemote);

		// Index 0 is the local tab, because it was added first.
		tabHost.setCurrentTab(0);
	}
}
