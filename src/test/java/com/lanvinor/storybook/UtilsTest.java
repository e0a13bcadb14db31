/*
 * Pins down Utils' file-name rules. Suffix checks ignore letter case and tell tap audio and layer
 * images apart from narration and page images. A page number comes only from a name that is
 * exactly page plus digits, and -1 otherwise.
 */
package com.lanvinor.storybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void kindsFollowSuffixInAnyLetterCase() {
		assertTrue(Utils.isImage("page1.jpg"));
		assertTrue(Utils.isImage("PAGE1.JPEG"));
		assertFalse(Utils.isImage("page1_layer.png"));
		assertTrue(Utils.isAudioFile("page2_Narrate.MP3"));
		assertFalse(Utils.isAudioFile("page2_tap.mp3"));
		assertTrue(Utils.isTapAudioFile("page2_TAP.mp3"));
		assertFalse(Utils.isTapAudioFile("page2_narrate.mp3"));
		assertTrue(Utils.isLayerImage("page2_LAYER.PNG"));
		assertFalse(Utils.isLayerImage("page2.png"));
	}

	@Test
	public void pageNumberNeedsPagePrefixAndWholeNumber() {
		assertEquals(12, Utils.getPageNumber("page12"));
		assertEquals(-1, Utils.getPageNumber("page"));
		// The extension makes the whole name fail, so it must be removed before parsing.
		assertEquals(-1, Utils.getPageNumber("page12.jpg"));
		assertEquals(-1, Utils.getPageNumber("cover12"));
	}
}
