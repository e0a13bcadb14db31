/*
 * Builds a page-turning picture book from bundled assets. At construction it scans a pages folder,
 * groups images, overlay images, narration and tap sounds into Card objects by the page number
 * taken from each file name, and then wires up the inflated views. To show a page, currentCard is
 * set to a zero-based index and animateCard finds the Card whose page number is that index plus
 * one, then hands it to setCard to load images and start narration. Swipes, the seek bar and the
 * page-one buttons all move currentCard through getCard or setCurrentCard.
 */
package com.lanvinor.storybook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RenbeVan.Ratib_Al_Attas.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SimpleCardLayout extends RelativeLayout implements
		GestureDetector.OnGestureListener {

	Holder holder;
	/**
	 * Replaced by the real asset folder name once it is found, so later asset paths use its exact
	 * case; it also serves as a log tag.
	 */
	private String pagesFolder = "pages";

	Context context;

	ArrayList<Card> cards;
	/**
	 * Zero-based index of the shown page; the shown Card is the one whose page number equals this
	 * plus one.
	 */
	int currentCard;
	Card cCurrentCard = null;
	private MediaPlayer mediaPlayer;
	/**
	 * Slide-out animation set by getCard; animateCard takes the animated path only when this is
	 * set and a direction is given.
	 */
	Animation exitAnim = null;

	@SuppressWarnings("deprecation")
	public SimpleCardLayout(Context context) {
		super(context);

		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.card, this, true);

		// Cards must be loaded before getViews runs, because getViews sizes the seek bar from
		// cards.size().
		getFilesFromAssets();
		getViews();
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * Does no inflation or asset loading, so holder, cards and the media players stay null with
	 * this constructor.
	 */
	public SimpleCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passes null as the direction, so the page changes at once with no slide animations; for
	 * example setCurrentCard(2) shows the card numbered 3.
	 */
	public void setCurrentCard(int cCard) {
		currentCard = cCard;
		animateCard(null);
	}

	public int getCurrentCard() {
		return currentCard;
	}

	private void getViews() {

		// Views are looked up only once; on later calls the holder is read back from this view's
		// tag, where the first call stores it.
		if (holder == null) {

			holder = new Holder();

			holder.cardBackgroundImage = findViewById(R.id.cardBackgroundImage);

			holder.cardImage = findViewById(R.id.cardImage);
			holder.menuButton = findViewById(R.id.menu_button);
			holder.menuContent = findViewById(R.id.main_menu);
			holder.menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleMenu(true);
				}
			});
			holder.pageCurrent = findViewById(R.id.page_current);
			holder.pageSeekBar = findViewById(R.id.page_seekbar);
			// Progress runs from 0 to the last index: with 10 cards it spans 0 to 9 and the label
			// reads "Page 1 of 10" to "Page 10 of 10".
			holder.pageSeekBar.setMax(cards.size() - 1);
			holder.pageSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						// Stays -1 until the progress first changes, so releasing the thumb before
						// any change does not move pages.
						int currentProgress = -1;

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Called whenever the progress changes.
							// If the seek bar is scrolled by dragging, fromUser
							// is true
							// Otherwise, fromUser is false (for example, if the
							// View is scrolled via arrow key events)
							currentProgress = progress;

							holder.pageCurrent.setText("Page "
									+ (currentProgress + 1) + " of "
									+ cards.size());
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// This is the method called when touch input
							// following a press event on the SeekBar-equipped
							// View is registered.Otherwise, we don't care.
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// This is the method called when touch input
							// following a press event on the SeekBar-equipped
							// View is released.
							if (currentProgress != -1) {
								// Jumps from the seek bar are immediate, because setCurrentCard
								// passes no direction.
								setCurrentCard(currentProgress);
							}
						}
					});
			holder.howTo = findViewById(R.id.how_to);
			holder.howTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent howToIntent = new Intent(context,
							HowToActivity.class);
					// NEW_TASK is needed because MainActivity builds this view with the
					// application context, and a non-activity context can only start an activity
					// in a new task.
					howToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(howToIntent);
				}
			});
			holder.visitWebSite = findViewById(R.id.visit_website);
			holder.visitWebSite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.publisher.example/"));
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(browserIntent);
				}
			});

			iWillReadButton = findViewById(R.id.i_will_read_button);
			readToMeButton = findViewById(R.id.read_to_me_button);
			this.setTag(holder);
		} else
			holder = (Holder) getTag();
	}

	/**
	 * Shows the menu only when it is hidden and allowShow is true; any other call hides it. The
	 * button label switches to match the new state.
	 */
	public void toggleMenu(boolean allowShow) {
		String text = "";
		if ((holder.menuContent.getVisibility() == GONE) && allowShow) {
			holder.menuContent.setVisibility(VISIBLE);
			text = getResources().getString(R.string.menu_hide);
		} else {
			holder.menuContent.setVisibility(GONE);
			text = getResources().getString(R.string.menu_show);
		}
		holder.menuButton.setText(text);
	}

	Button iWillReadButton;
	Button readToMeButton;
	/**
	 * Set by the two page-one buttons; when false, setCard starts no narration on any page.
	 */
	boolean readToMe = true;

	private void setCard() {
		if (cCurrentCard != null) {

			// Page one shows the read-mode buttons. Either choice then moves on to the following
			// page, which is reached with Direction.PREVIOUS because getCard raises currentCard
			// for that direction.
			if (cCurrentCard.getPageNumber() == 1) {
				iWillReadButton.setVisibility(VISIBLE);
				readToMeButton.setVisibility(VISIBLE);
				iWillReadButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								readToMe = false;
								getCard(Direction.PREVIOUS);
							}
						});
				readToMeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						readToMe = true;
						getCard(Direction.PREVIOUS);
					}
				});
			} else {
				if (iWillReadButton != null)
					iWillReadButton.setVisibility(GONE);
				if (readToMeButton != null)
					readToMeButton.setVisibility(GONE);
			}

			Log.d(pagesFolder, cCurrentCard.getPageNumber() + "");

			// Only a card with a background image updates the label, seek bar, menu and audio; for
			// a card without one, only the overlay view is cleared.
			if (cCurrentCard.getImageUrl() != null) {

				try {
					holder.pageCurrent.setText("Page " + (currentCard + 1)
							+ " of " + cards.size());
					holder.pageSeekBar.setProgress(currentCard);
					// The overlay is cleared first so that a page without a layer does not keep
					// the previous page's overlay.
					holder.cardImage.setImageBitmap(null);

					holder.menuButton.setText(context
							.getString(R.string.menu_show));
					holder.menuContent.setVisibility(GONE);

					InputStream in = context.getAssets().open(
							pagesFolder + "/" + cCurrentCard.getImageUrl());
					if (in != null) {
						Log.d(pagesFolder, cCurrentCard.getImageUrl());
						BitmapDrawable bd = new BitmapDrawable(getResources(),
								BitmapFactory.decodeStream(in));
						holder.cardBackgroundImage.setImageDrawable(bd);

						if (cCurrentCard.getPngLayerUrl() != null) {
							Log.d(pagesFolder, cCurrentCard.getPngLayerUrl());
							Animation myFadeInAnimation = AnimationUtils
									.loadAnimation(context, R.anim.fadein);
							InputStream layerIn = context.getAssets().open(
									pagesFolder + "/"
											+ cCurrentCard.getPngLayerUrl());
							if (layerIn != null) {
								// The overlay fades in over the background that has just been set.
								holder.cardImage
										.startAnimation(myFadeInAnimation);
								holder.cardImage.setImageBitmap(BitmapFactory
										.decodeStream(layerIn));
								layerIn.close();
							}
						}
						in.close();
					} else {
						holder.cardBackgroundImage
								.setImageDrawable(getResources().getDrawable(
										R.drawable.no_image));
					}

					// The earlier narration and tap players are released before this page's
					// narration starts, so audio from two pages does not overlap.
					stopPlayBack();
					if (cCurrentCard.getAudioFile() != null && readToMe) {
						Log.d(pagesFolder, cCurrentCard.getAudioFile());
						try {
							// openFd gives the asset's offset and length inside the package file,
							// and setDataSource uses them to play only that slice.
							AssetFileDescriptor descriptor = context
									.getAssets().openFd(
											pagesFolder + "/"
													+ cCurrentCard.getAudioFile());
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setDataSource(
									descriptor.getFileDescriptor(),
									descriptor.getStartOffset(),
									descriptor.getLength());
							descriptor.close();
							// prepare blocks until the player is ready, then start plays the
							// narration; an IOException is only logged and leaves the page silent.
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} catch (IOException e) {
					// If the image fails to open, the no_image drawable goes into the overlay
					// view, and the background keeps whatever it showed before.
					e.printStackTrace();
					holder.cardImage.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.no_image));
					Log.d("SimpleCardLayout", "Invalid image format");
				}
			} else {
				holder.cardImage.setImageDrawable(null);
			}
		}
		// A new tap player is created on every call, even when no card was set, replacing the one
		// that stopPlayBack cleared.
		tapMediaPlayer = new MediaPlayer();

	}

	/**
	 * Releases both players but clears only the tap player field. An IllegalStateException from
	 * release is printed and ignored.
	 */
	public void stopPlayBack() {
		try {
			if (mediaPlayer != null)
				mediaPlayer.release();
			if (tapMediaPlayer != null)
				tapMediaPlayer.release();
			tapMediaPlayer = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * NEXT moves to the lower index and PREVIOUS to the higher one. At either end the index stays
	 * where it is and no animation runs, though exitAnim is still replaced; for example, with 5
	 * cards at index 4, PREVIOUS changes nothing.
	 */
	private void getCard(Direction direction) {
		if (direction.equals(Direction.NEXT)) {
			exitAnim = AnimationUtils
					.loadAnimation(context, R.anim.slide_out_left);
			if (currentCard > 0) {
				currentCard--;
				animateCard(direction);
			}
		} else if (direction.equals(Direction.PREVIOUS)) {
			exitAnim = AnimationUtils.loadAnimation(context,
					android.R.anim.slide_out_right);
			if (currentCard < cards.size() - 1) {
				currentCard++;
				animateCard(direction);
			}
		}
	}

	/**
	 * When a direction and an exit animation are both present, the whole layout slides out first,
	 * and the new card is applied in onAnimationEnd followed by the matching slide-in. Otherwise
	 * the card is applied at once.
	 */
	public void animateCard(final Direction direction) {
		Log.d("Current Card", currentCard + "");
		if (exitAnim != null && direction != null) {
			startAnimation(exitAnim);
			exitAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					// Every card whose page number matches is applied in turn, so if several
					// match, the last one in list order stays on screen.
					for (Card c : cards) {
						if (c.getPageNumber() == currentCard + 1) {
							cCurrentCard = c;
							setCard();
						}
					}

					Animation entryAnim = null;
					// NEXT slides in from the right with an app animation, and PREVIOUS slides in
					// from the left with a platform animation.
					if (direction.equals(Direction.NEXT))
						entryAnim = AnimationUtils.loadAnimation(context,
								R.anim.slide_in_right);
					else if (direction.equals(Direction.PREVIOUS))
						entryAnim = AnimationUtils.loadAnimation(context,
								android.R.anim.slide_in_left);
					startAnimation(entryAnim);
				}
			});
		} else {
			for (Card c : cards) {
				if (c.getPageNumber() == currentCard + 1) {
					cCurrentCard = c;
					setCard();
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void getFilesFromAssets() {

		// cards starts empty, so if the listing fails or no folder matches, the book has no pages
		// and the seek bar maximum becomes -1.
		cards = new ArrayList<Card>();
		try {
			String[] dirs = context.getAssets().list("");

			for (String dir : dirs) {
				// The folder name matches case-insensitively; pages open under its own name.
				if (dir.toLowerCase().equals(pagesFolder)) {
					pagesFolder = dir;
					getImages(dir);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("SimpleCardLayout",
					"Folder does not exist or Invalid folder name. (images or text)");
		}
	}

	/**
	 * The first pass builds one Card for each page number from image files; the second pass
	 * attaches the other asset kinds to each card.
	 */
	private void getImages(String dir) {
		try {
			String[] files = context.getAssets().list(dir);

			int pageNumber;
			for (String file : files) {
				if (!Utils.isImage(file))
					continue;

				// The name is the text before the first dot, so "12.jpg" gives "12" for
				// page-number parsing.
				String name = file.substring(0, file.indexOf('.'));
				pageNumber = Utils.getPageNumber(name);
				if (pageNumber >= 0) {
					int i;
					int cardIndex = -1;
					// The loop keeps the last matching index; a second image with the same page
					// number replaces the existing card's image instead of adding a new card.
					for (i = 0; i < cards.size(); i++) {
						if (cards.get(i).getPageNumber() == pageNumber)
							cardIndex = i;
					}
					if (cardIndex < 0) {
						Card card = new Card();
						card.setPageNumber(pageNumber);
						card.setImageUrl(file);
						cards.add(card);
					} else
						cards.get(cardIndex).setImageUrl(file);
				} else
					Log.d("SimpleCardLayout", "Invalid Page Number");
			}
			// setPageData lists the folder again for each card, so the folder is read once per
			// card.
			for (Card card : cards) {
				setPageData(dir, card);
			}

		} catch (IOException e) {
			e.printStackTrace();
			Log.d("SimpleCardLayout", "Images do not exist");
		}
	}

	/**
	 * Attaches narration, overlay and tap-sound files whose prefix before the first underscore
	 * parses to this card's page number. A name starting "4_" can attach only to the card numbered
	 * 4, and later matches in listing order replace earlier ones. Audio is tested first, then
	 * layer, then tap, so a name that passes an earlier test never reaches a later one. Files for
	 * page numbers that have no image card are only logged.
	 */
	private void setPageData(String dir, Card card) {
		try {
			int pageNumber = -1;
			int i;
			int cardIndex = -1;

			String[] files = context.getAssets().list(dir);
			for (String name : files) {
				if (Utils.isAudioFile(name)) {
					String prefix = name.substring(0, name.indexOf('_'));
					cardIndex = -1;
					pageNumber = Utils.getPageNumber(prefix);
					if (pageNumber >= 0) {
						for (i = 0; i < cards.size(); i++) {
							if (cards.get(i).getPageNumber() == pageNumber)
								cardIndex = i;
						}
					}
					// The index search only confirms that a card exists for the number; the
					// comparison then limits the update to the card passed in.
					if (cardIndex >= 0) {
						if (cards.get(cardIndex).getPageNumber() == card
								.getPageNumber())
							card.setAudioFile(name);
					} else
						Log.d("SimpleCardLayout",
								"Invalid Audio Page Number");
				} else if (Utils.isLayerImage(name)) {
					String prefix = name.substring(0, name.indexOf('_'));
					cardIndex = -1;
					pageNumber = Utils.getPageNumber(prefix);
					if (pageNumber >= 0) {
						for (i = 0; i < cards.size(); i++) {
							if (cards.get(i).getPageNumber() == pageNumber)
								cardIndex = i;
						}
					}
					if (cardIndex >= 0) {
						if (cards.get(cardIndex).getPageNumber() == card
								.getPageNumber())
							card.setPngLayerUrl(name);
					} else
						Log.d("SimpleCardLayout",
								"Invalid Layer Image Page Number");
				} else if (Utils.isTapAudioFile(name)) {
					String prefix = name.substring(0, name.indexOf('_'));
					cardIndex = -1;
					pageNumber = Utils.getPageNumber(prefix);
					if (pageNumber >= 0) {
						for (i = 0; i < cards.size(); i++) {
							if (cards.get(i).getPageNumber() == pageNumber)
								cardIndex = i;
						}
					}
					if (cardIndex >= 0) {
						if (cards.get(cardIndex).getPageNumber() == card
								.getPageNumber())
							card.setTapAudioFile(name);
					} else
						Log.d("SimpleCardLayout",
								"Invalid Tap Audio Page Number");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("SimpleCardLayout", "Audio file does not exist");
		}
	}

	/**
	 * Kept separate from the narration player, so a tap sound plays without stopping the page's
	 * narration.
	 */
	private MediaPlayer tapMediaPlayer;

	/**
	 * Caches the child views once, so setCard and the listeners do not repeat findViewById
	 * lookups.
	 */
	static class Holder {
		ImageView cardBackgroundImage;
		ImageView cardImage;
		Button menuButton;
		LinearLayout menuContent;
		TextView pageCurrent;
		SeekBar pageSeekBar;
		Button howTo;
		Button visitWebSite;
	}

	// Swipe action
	private static final int SWIPE_MIN_DISTANCE = 60;
	/**
	 * Vertical drift larger than this many pixels means the gesture does not count as a horizontal
	 * swipe; the minimum distance is also in pixels.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Compared with velocityX, which GestureDetector reports in pixels per second.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	/**
	 * A leftward fling, where start x minus end x is over 60, calls getCard(NEXT); a rightward
	 * fling calls getCard(PREVIOUS). Both also need horizontal speed over 100 and vertical drift
	 * of at most 250. For example, moving from x=300 to x=200 at 500 px/s gives 100 > 60, so NEXT.
	 * No swipe is handled while currentCard is 0, and any exception simply leaves the result
	 * false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		try {
			if (currentCard > 0
					&& (Math.abs(e1.getY() - e2.getY()) <= SWIPE_MAX_OFF_PATH)) {
				if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
						&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
					getCard(Direction.NEXT);
					result = true;
				} else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
						&& (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
					getCard(Direction.PREVIOUS);
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap starts the page's tap sound only when none is playing, so repeated taps do not
		// stack; the finished player is released before a new one starts. Returning false leaves
		// the tap unconsumed.
		if (cCurrentCard != null
				&& (tapMediaPlayer == null || !tapMediaPlayer.isPlaying())) {
			if (cCurrentCard.getTapAudioFile() != null) {
				Log.d(pagesFolder, cCurrentCard.getTapAudioFile());
				try {
					AssetFileDescriptor descriptor = context
							.getAssets()
							.openFd(pagesFolder + "/"
									+ cCurrentCard.getTapAudioFile());
					// The old tap player is released before its replacement is created.
					stopTapPlayBack();
					tapMediaPlayer = new MediaPlayer();
					tapMediaPlayer.setDataSource(
							descriptor.getFileDescriptor(),
							descriptor.getStartOffset(), descriptor.getLength());
					descriptor.close();
					tapMediaPlayer.prepare();
					tapMediaPlayer.start();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}
		return false;
	}

	/**
	 * Releases the player without clearing the field.
	 */
	public void stopTapPlayBack() {
		if (tapMediaPlayer != null)
			tapMediaPlayer.release();
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

}
