/*
 * Base of a chain of pop-window handlers, where each step may call next.show2 when it finishes.
 */
package com.tm.uone.popwindow;

import android.content.Context;

public abstract class PopWindowHandler {
	/**
	 * Set by setNext. A null value ends the chain after this handler.
	 */
	protected PopWindowHandler next;

	public void setNext(PopWindowHandler next) {
		this.next = next;
	}

	public abstract void show2(Context context, boolean finishNotify);

}
