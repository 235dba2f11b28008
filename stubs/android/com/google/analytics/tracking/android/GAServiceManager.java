/*
 * Stand-in for Google Analytics v2's GAServiceManager (com.google.analytics.tracking.android),
 * which no reachable registry serves. Hits are logged as they are sent (see Tracker), so there is
 * nothing to dispatch later.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	/**
	 * Ignored here; v2 dispatches stored hits at this interval.
	 */
	public void setDispatchPeriod(int dispatchPeriodInSeconds) {
	}

}
