/*
 * Pairs two int resource IDs, one for a drawable and one for text, for a feedback row; both can be
 * replaced through setters after construction.
 */
package com.sellevel.Shift.transports;

public class FeedbackRow {

	private int drawableResource;
	private int textResource;
	
	public FeedbackRow(int drawableResource, int textResource){
		this.drawableResource = drawableResource;
		this.textResource = textResource;
	}

	public int getDrawableResource() {
		return drawableResource;
	}

	public void setDrawableResource(int drawableResource) {
		this.drawableResource = drawableResource;
	}

	public int getTextResource() {
		return textResource;
	}

	public void setTextResource(int textResource) {
		this.textResource = textResource;
	}
	
}
