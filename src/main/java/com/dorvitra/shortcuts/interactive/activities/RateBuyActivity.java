/*
 * Screen offering buy, rate and cancel. Each handler either opens a market page through Utils with
 * the application context and finishes, or just finishes.
 */
package com.dorvitra.shortcuts.interactive.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvitra.shortcuts.interactive.R;
import com.dorvitra.shortcuts.interactive.ToolboxApplication;
import com.dorvitra.shortcuts.interactive.Utils.Utils;

public class RateBuyActivity extends Activity {

	Button buyButton;
	Button cancelButton;
	Button rateButton;
	
	public void Buy(View view) {
		Utils.openProMarket(ToolboxApplication.appContext);
		finish();
	}
	
	public void cancel(View view) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.rate_buy_layout);
		
		buyButton = findViewById(R.id.rate_buy_buy);
		// The buy button is hidden whenever the large-layout flag is set.
		if (ToolboxApplication.useLargeLayout) {
			buyButton.setVisibility(View.GONE);
		}
		cancelButton = findViewById(R.id.rate_buy_cancel);
		rateButton = findViewById(R.id.rate_buy_rate);
		
		// Once rate has been tapped, the stored flag keeps the rate button hidden on every later
		// visit.
		if (Utils.getBoolPref("c_rate_clicked",false)) {
			rateButton.setVisibility(View.GONE);
		}
	}
	
	public void rate(View view) {
		// The flag is stored before leaving so that onCreate hides the rate button next time.
		Utils.putBoolPref("c_rate_clicked",true);
		Utils.openMarketPage(ToolboxApplication.appContext);
		finish();
	}
}
