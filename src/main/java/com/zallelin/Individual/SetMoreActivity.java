/*
 * Shows the my_set_sign_name layout only, with no listeners and no data loaded.
 */
package com.zallelin.Individual;

import android.app.Activity;
import android.os.Bundle;

import com.zallelin.R;

public class SetMoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set_sign_name);
		
	}
	
}
