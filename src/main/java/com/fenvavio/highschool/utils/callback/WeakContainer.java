package com.fenvavio.highschool.utils.callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds its items weakly, so a listener that is gone is not kept alive. Iteration runs over a copy
 * and yields null for an item already collected.
 */
public class WeakContainer<T> implements Iterable<T> {
	private final List<WeakReference<T>> mItems = new ArrayList<WeakReference<T>>();

	public synchronized void add(T item) {
		mItems.add(new WeakReference<T>(item));
	}

	public synchronized void remove(T item) {
		for (Iterator<WeakReference<T>> it = mItems.iterator(); it.hasNext();) {
			T held = it.next().get();
			if (held == null || held == item) {
				it.remove();
			}
		}
	}

	public synchronized int size() {
		return mItems.size();
	}

	@Override
	public synchronized Iterator<T> iterator() {
		List<T> items = new ArrayList<T>(mItems.size());
		for (WeakReference<T> reference : mItems) {
			items.add(reference.get());
		}
		return items.iterator();
	}
}
