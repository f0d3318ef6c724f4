/*
 * Wraps java.util.Observable so a single call marks the object changed and notifies observers,
 * ignores null observers when registering, and carries an integer action code that observers can
 * read back from the observable they receive.
 */
package com.syrovel.enny.util;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BaseObservable extends Observable {

	private int mActionCode;

	public int getActionCode() {
		return mActionCode;
	}

	public void setActionCode(int actionCode) {
		mActionCode = actionCode;
	}

	public BaseObservable() {

	}

	public BaseObservable(Observer observer) {
		if (observer != null) {
			addObserver(observer);
		}
	}

	public BaseObservable(List<Observer> observers) {
		if (observers != null && observers.size() > 0) {
			for (Observer observer : observers) {
				addObserver(observer);
			}
		}
	}

	public void notifyChangedContent() {
		// setChanged must come first, because Observable.notifyObservers does nothing unless the
		// changed flag is set.
		setChanged();
		notifyObservers();
	}

	public void notifyChangedContent(Object data) {
		setChanged();
		notifyObservers(data);
	}

	public void removeAllObservers() {
		deleteObservers();
	}

	@Override
	public void addObserver(Observer observer) {
		// Observable.addObserver throws NullPointerException for null, so returning here lets both
		// constructors pass null entries without failing.
		if (observer == null) {
			return;
		}
		super.addObserver(observer);
	}

}
