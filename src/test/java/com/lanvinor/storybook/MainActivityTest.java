/*
 * Drives the main screen under Robolectric the way a reader would, through button clicks,
 * synthetic touch strokes and seek-bar drags. It checks the page shown by its label and by the
 * solid colour of its image. Setup makes every media player report a one-minute sound named by its
 * asset file, and records each shadow player in creation order, so tests can find the narration
 * and tap players by file name and check whether each is started or released.
 */
package com.lanvinor.storybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RenbeVan.Ratib_Al_Attas.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Every player the app creates, in order. */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * The device's part: each sound lasts a minute, and a player's source is named by its asset's
	 * file name, found from the descriptor's offset in the package. A call that a device refuses
	 * in the player's state throws, as it does there.
	 */
	@Before
	public void giveMediaInfo() throws IOException {
		// Keys each asset's start offset to its name, so a descriptor the app opens can be traced
		// back to the file; two files sharing an offset would overwrite one entry.
		final Map<Long, String> names = new HashMap<Long, String>();
		for (String name : RuntimeEnvironment.getApplication().getAssets().list("pages")) {
			AssetFileDescriptor descriptor = RuntimeEnvironment.getApplication().getAssets().openFd("pages/" + name);
			names.put(descriptor.getStartOffset(), name);
			descriptor.close();
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> names.get(offset));
		// A 60000 ms duration with no preparation delay: preparing completes at once, and a sound
		// only finishes when the test idles the looper a full minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
	}

	private List<ShadowMediaPlayer> playersOf(String asset) {
		List<ShadowMediaPlayer> found = new ArrayList<ShadowMediaPlayer>();
		for (ShadowMediaPlayer player : players) {
			// Uses the same bare-file-name form that the descriptor transform yields, so
			// page2_tap.mp3 matches; the result keeps creation order, so get(0) is the earliest
			// player for that asset.
			if (DataSource.toDataSource(asset).equals(player.getDataSource()))
				found.add(player);
		}
		return found;
	}

	@Test
	public void startsOnFirstPage() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.RenbeVan.Ratib_Al_Attas");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertPage(activity, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.read_to_me_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.i_will_read_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu).getVisibility());
		assertEquals(activity.getString(R.string.menu_show), ((Button) activity.findViewById(R.id.menu_button)).getText().toString());
	}

	@Test
	public void readToMeNarratesPageTwoAndReleasesItOnLeaving() {
		MainActivity activity = start();
		click(activity, R.id.read_to_me_button);
		assertPage(activity, 2);
		assertEquals(View.GONE, activity.findViewById(R.id.read_to_me_button).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.i_will_read_button).getVisibility());
		// Index 0 is the player created by the read-to-me click.
		ShadowMediaPlayer narration = playersOf("page2_narrate.mp3").get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, narration.getState());

		// A rightward swipe from x 100 to 300 turns page 2 into page 3, and leaving the page must
		// release the narration player, which the shadow reports as END.
		stroke(activity, 100, 300);
		assertPage(activity, 3);
		assertEquals(ShadowMediaPlayer.State.END, narration.getState());
	}

	@Test
	public void iWillReadMovesOnWithoutNarration() {
		MainActivity activity = start();
		click(activity, R.id.i_will_read_button);
		assertPage(activity, 2);
		// No narration player is created at all on this path, not merely one left stopped.
		assertTrue(playersOf("page2_narrate.mp3").isEmpty());
	}

	@Test
	public void layerShowsOnlyOnItsPage() {
		MainActivity activity = start();
		click(activity, R.id.i_will_read_button);
		ImageView layer = activity.findViewById(R.id.cardImage);
		Bitmap shape = ((BitmapDrawable) layer.getDrawable()).getBitmap();
		assertEquals(Color.rgb(0xcc, 0x33, 0x33), shape.getPixel(160, 120));
		assertEquals(Color.TRANSPARENT, shape.getPixel(5, 5));

		stroke(activity, 100, 300);
		assertPage(activity, 3);
		// Off its page the layer view keeps a BitmapDrawable that holds no bitmap, so the cast
		// still succeeds and only the bitmap is null.
		assertNull(((BitmapDrawable) layer.getDrawable()).getBitmap());
	}

	@Test
	public void tapPlaysTapSoundOnceWhilePlaying() {
		MainActivity activity = start();
		click(activity, R.id.i_will_read_button);
		// Equal start and end x make a tap; two taps in a row give one tap player, because the
		// first sound is still playing.
		stroke(activity, 150, 150);
		stroke(activity, 150, 150);
		List<ShadowMediaPlayer> taps = playersOf("page2_tap.mp3");
		assertEquals(1, taps.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, taps.get(0).getState());

		// Sixty seconds runs past the one-minute duration, so the first sound has completed; the
		// next tap releases that player and starts a new one at index 1.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		stroke(activity, 150, 150);
		assertEquals(ShadowMediaPlayer.State.END, taps.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, playersOf("page2_tap.mp3").get(1).getState());
	}

	@Test
	public void swipesMoveWithinBoundsAndNotFromFirstPage() {
		MainActivity activity = start();
		click(activity, R.id.i_will_read_button);
		stroke(activity, 100, 300);
		assertPage(activity, 3);
		// Page 3 is the last page, so another forward swipe leaves it in place; backward swipes go
		// to 2 and then 1, and from page 1 a forward swipe does nothing, unlike the reading
		// buttons.
		stroke(activity, 100, 300);
		assertPage(activity, 3);
		stroke(activity, 300, 100);
		assertPage(activity, 2);
		stroke(activity, 300, 100);
		assertPage(activity, 1);
		stroke(activity, 100, 300);
		assertPage(activity, 1);
	}

	@Test
	public void menuButtonShowsAndHidesMenu() {
		MainActivity activity = start();
		Button menuButton = activity.findViewById(R.id.menu_button);
		// Each click flips both the menu's visibility and the button's label between the show and
		// hide strings.
		menuButton.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu).getVisibility());
		assertEquals(activity.getString(R.string.menu_hide), menuButton.getText().toString());
		menuButton.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu).getVisibility());
		assertEquals(activity.getString(R.string.menu_show), menuButton.getText().toString());
	}

	@Test
	public void seekBarReadsAndJumpsOnlyWhenMoved() {
		MainActivity activity = start();
		click(activity, R.id.menu_button);
		SeekBar bar = activity.findViewById(R.id.page_seekbar);
		// The track runs between the padding edges, so a touch at left gives the lowest progress
		// and one at right the highest.
		int left = bar.getPaddingLeft();
		int right = bar.getWidth() - bar.getPaddingRight();

		long time = SystemClock.uptimeMillis();
		// A press and release at the left end with no move is a tap on the bar: card 0 stays
		// current and the menu stays open.
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, left, 10, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, activity.simpleCardLayout.getCurrentCard());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu).getVisibility());
		assertPage(activity, 1);

		time += 100;
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left, 10, 0));
		// While dragging, the label already reads page 3 but the page has not changed, as the
		// still-visible read-to-me button shows; the jump happens only on release.
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, right, 10, 0));
		assertEquals("Page 3 of 3", ((TextView) activity.findViewById(R.id.page_current)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.read_to_me_button).getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, right, 10, 0));
		ShadowLooper.idleMainLooper();
		assertPage(activity, 3);
		assertEquals(View.GONE, activity.findViewById(R.id.read_to_me_button).getVisibility());
	}

	@Test
	public void howToButtonOpensHowToScreen() {
		MainActivity activity = start();
		click(activity, R.id.how_to);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HowToActivity.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, started).setup().get();
		ImageView image = howTo.findViewById(R.id.how_to_image);
		Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The how-to image is one solid colour, so a single corner pixel identifies it.
		assertEquals(Color.rgb(0x2e, 0x7d, 0x32), picture.getPixel(1, 1));
	}

	@Test
	public void websiteButtonViewsPublisherSite() {
		MainActivity activity = start();
		click(activity, R.id.visit_website);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The view intent must point at the publisher's site and, like the how-to intent, open in
		// a new task.
		assertEquals(Uri.parse("http://www.publisher.example/"), started.getData());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void leavingStoresPageAndReleasesSoundForNextStart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.read_to_me_button);
		ShadowMediaPlayer narration = playersOf("page2_narrate.mp3").get(0);
		// Pausing must release the page-2 narration and store card index 1 under currentCard; the
		// default of -1 would show that no value was written.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, narration.getState());
		assertEquals(1, controller.get().getSharedPreferences("currentCard", 0).getInt("currentCard", -1));
		controller.resume();
		// After resume, a tap still starts a page-2 tap player.
		stroke(controller.get(), 150, 150);
		assertEquals(ShadowMediaPlayer.State.STARTED, playersOf("page2_tap.mp3").get(0).getState());

		// A second activity reads the stored index and opens on page 2, creating and starting its
		// own narration player at index 1.
		MainActivity next = start();
		assertPage(next, 2);
		assertEquals(ShadowMediaPlayer.State.STARTED, playersOf("page2_narrate.mp3").get(1).getState());
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a button, then lets any slide or fade run to its end. */
	private static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger's way across the page, fed to the activity: a swipe, or a tap where it stays put. */
	private static void stroke(MainActivity activity, float fromX, float toX) {
		long time = SystemClock.uptimeMillis();
		// The three events share one down time, are 20 ms apart and keep y at 200; for a stroke
		// from 100 to 300 the move lands at 200.
		activity.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The page's number and its image, one solid colour a page. */
	private static void assertPage(MainActivity activity, int page) {
		assertEquals("Page " + page + " of 3", ((TextView) activity.findViewById(R.id.page_current)).getText().toString());
		ImageView image = activity.findViewById(R.id.cardBackgroundImage);
		// Indexed by page minus one, so page 2 expects the second colour, sampled at (10,10).
		int[] colours = {0x3366cc, 0xe0a030, 0x40a060};
		assertColour(colours[page - 1], ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
	}

	/** Page images are JPEG, so a channel may be off by a little. */
	private static void assertColour(int rgb, int pixel) {
		// Each channel may differ by up to 3, so with red 0x33 (51) any value from 48 to 54
		// passes.
		assertEquals(Color.red(rgb), Color.red(pixel), 3);
		assertEquals(Color.green(rgb), Color.green(pixel), 3);
		assertEquals(Color.blue(rgb), Color.blue(pixel), 3);
	}
}
