package com.aldadex.kardvask.myEventView;

/**
 * One row of my_event_config.plist: the list it opens (controller), its icon and its title.
 */
public class MyEventObject {
	private String controller;
	private String image;
	private String title;

	public String getController() {
		return controller;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
