/*
 * Stand-in for uiautomator's UiSelector (com.android.uiautomator.core), a device's UI driver that
 * no reachable registry serves: it collects the criteria, which toString() describes.
 */
package com.android.uiautomator.core;

public class UiSelector {

	private final String criterios;

	public UiSelector() {
		this("");
	}

	private UiSelector(String criterios) {
		this.criterios = criterios;
	}

	public UiSelector className(String className) {
		return new UiSelector(criterios + " CLASS=" + className);
	}

	public UiSelector description(String desc) {
		return new UiSelector(criterios + " DESCRIPTION=" + desc);
	}

	public UiSelector descriptionContains(String desc) {
		return new UiSelector(criterios + " CONTAINS_DESCRIPTION=" + desc);
	}

	public UiSelector text(String text) {
		return new UiSelector(criterios + " TEXT=" + text);
	}

	@Override
	public String toString() {
		return "UiSelector[" + criterios.trim() + "]";
	}

}
