/*
 * Shows the home page layout only; onClick is declared for the interface but has an empty body.
 */
package com.zalveren.live.surface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalveren.live.R;

public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);

	}

	@Override
	public void onClick(View view) {

	}

}
