/*
 * Holds one menu row: the text and icon resource that MenuAdapter shows, plus a link.
 */
package com.adapter;

/** A row of a MenuAdapter list. */
public class Menu {
	private String text;
	private int iconResid;
	private String link;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIconResid() {
		return iconResid;
	}

	public void setIconResid(int iconResid) {
		this.iconResid = iconResid;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
