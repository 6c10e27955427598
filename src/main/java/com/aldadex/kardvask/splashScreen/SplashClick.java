package com.aldadex.kardvask.splashScreen;

/**
 * A tap region on a splash image: its type ("continue", "sponsor" or "spinner"), link, and
 * position and size as fractions of the screen.
 */
public class SplashClick {
	private String type;
	private String link;
	private float x;
	private float y;
	private float width;
	private float height;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
