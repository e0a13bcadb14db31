/*
 * Shows the storybook page layout as the whole screen and restores the last viewed page index from
 * private preferences on start. Touch events go through a GestureDetector whose listener is the
 * layout itself, so swipes and taps reach it. Pausing saves the page index and releases the
 * layout's audio players.
 */
package com.lanvinor.storybook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MainActivity extends Activity {
	SimpleCardLayout simpleCardLayout;
	int currentCard;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		prefs = this.getSharedPreferences("currentCard", MODE_PRIVATE);
		// Defaults to 0, the first page, when nothing has been saved yet.
		currentCard = prefs.getInt("currentCard", 0);
		simpleCardLayout = new SimpleCardLayout(getApplicationContext());

		simpleCardLayout.setCurrentCard(currentCard);
		setContentView(simpleCardLayout);
		gestureDetector = new GestureDetector(getApplicationContext(),
				simpleCardLayout);
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commit writes synchronously, so the index is stored before the activity can be stopped.
		prefs.edit().putInt("currentCard", simpleCardLayout.getCurrentCard())
				.commit();
		simpleCardLayout.stopPlayBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
