/*
 * Two constants only, with no fields or methods of their own.
 */
package com.lanvinor.storybook;

/**
 * The way a swipe or a reading choice moves through the cards: NEXT lowers the card index and
 * PREVIOUS raises it (see SimpleCardLayout.getCard).
 */
public enum Direction {
	NEXT, PREVIOUS
}
