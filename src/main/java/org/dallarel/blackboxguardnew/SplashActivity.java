/*
 * Shows a splash layout chosen by the model name and closes itself after five seconds.
 */
package org.dallarel.blackboxguardnew;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApp myApp = (MyApp) this.getApplicationContext();

		// LEOPARD and UB1 both get splashsevo; MOBI or any other name, including null, gets
		// splash, since equals on the literal tolerates null.
		if ("MOBI".equals(myApp.getModelName()))
			setContentView(R.layout.splash);
		else if ("LEOPARD".equals(myApp.getModelName()))
			setContentView(R.layout.splashsevo);
		else if ("UB1".equals(myApp.getModelName()))
			setContentView(R.layout.splashsevo);
		else
			setContentView(R.layout.splash);

		initialize();
	}

	private void initialize() {
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finish(); // 5초 후에 이 액티비티를 끝내 버림
			}
		};

		// The message arrives after 5000 ms on the main thread, where the handler calls finish.
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}
}
