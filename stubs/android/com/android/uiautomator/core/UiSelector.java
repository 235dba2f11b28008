/*
 * Stand-in for uiautomator's UiSelector (com.android.uiautomator.core), a device's UI driver that
 * no reachable registry serves: it collects the criteria, which UiObject matches and toString()
 * describes.
 */
package com.android.uiautomator.core;

public class UiSelector {

	final String className, description, descriptionContains, text;

	public UiSelector() {
		this(null, null, null, null);
	}

	private UiSelector(String className, String description, String descriptionContains, String text) {
		this.className = className;
		this.description = description;
		this.descriptionContains = descriptionContains;
		this.text = text;
	}

	public UiSelector className(String className) {
		return new UiSelector(className, description, descriptionContains, text);
	}

	public UiSelector description(String desc) {
		return new UiSelector(className, desc, descriptionContains, text);
	}

	public UiSelector descriptionContains(String desc) {
		return new UiSelector(className, description, desc, text);
	}

	public UiSelector text(String text) {
		return new UiSelector(className, description, descriptionContains, text);
	}

	@Override
	public String toString() {
		return "UiSelector[CLASS=" + className + ", DESCRIPTION=" + description + ", CONTAINS_DESCRIPTION="
				+ descriptionContains + ", TEXT=" + text + "]";
	}

}
