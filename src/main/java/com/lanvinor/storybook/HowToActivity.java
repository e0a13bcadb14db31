/*
 * Displays one fixed layout and keeps no state of its own.
 */
package com.lanvinor.storybook;

import android.app.Activity;
import android.os.Bundle;

import com.RenbeVan.Ratib_Al_Attas.R;

/**
 * Shows the how-to image; the menu's how-to button in SimpleCardLayout starts it.
 */
public class HowToActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout supplies the how_to_image view that the tests read back.
		setContentView(R.layout.activity_how_to);
	}
}
