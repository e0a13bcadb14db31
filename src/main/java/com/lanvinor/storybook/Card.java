/*
 * Plain data holder for one story page: its page number plus asset file names for the background
 * image, an optional overlay image, narration audio and a tap sound, each null until set.
 */
package com.lanvinor.storybook;

public class Card {

	private String imageUrl = null;
	private String pngLayerUrl = null;
	private String audioFile = null;
	/**
	 * Stays 0 until set; the layout finds the page to show by matching this number against its
	 * zero-based position plus one.
	 */
	private int pageNumber = 0;
	private String tapAudioFile = null;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPngLayerUrl() {
		return pngLayerUrl;
	}

	public void setPngLayerUrl(String pngLayerUrl) {
		this.pngLayerUrl = pngLayerUrl;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public String getTapAudioFile() {
		return tapAudioFile;
	}

	public void setTapAudioFile(String tapAudioFile) {
		this.tapAudioFile = tapAudioFile;
	}

}
