/*
 * Runnable that calls rebuild() on the owning LocationView when run.
 */
package com.zalvira.beweather;

final class RebuildRunnable implements Runnable {

	final LocationView owner;

	RebuildRunnable(LocationView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.rebuild();
	}
}
