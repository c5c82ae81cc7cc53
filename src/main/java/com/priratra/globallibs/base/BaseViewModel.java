/*
 * Ties AppEvent callbacks to a ViewModel's lifetime. addListener and removeListener keep one entry
 * per event id, and onCleared unregisters every stored pair and then sets the map to null. After
 * that, any further addListener or removeListener call on this model throws NullPointerException.
 */
package com.priratra.globallibs.base;

import androidx.lifecycle.ViewModel;

import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class BaseViewModel extends ViewModel {
	public HashMap<Integer, AppEventCallback> evtlist = new HashMap<>();

	public BaseViewModel() {

	}

	public void addListener(Integer evtid, AppEventCallback listener) {
		AppEvent.getInstance().addListener(evtid, listener);

		if (listener != null || evtid != null) {
			this.evtlist.put(evtid, listener);
		}
	}

	public void removeListener(Integer evtid, AppEventCallback listener) {
		AppEvent.getInstance().removeListener(evtid, listener);
		this.evtlist.remove(evtid);
	}

	@Override
	protected void onCleared() {
		super.onCleared();

		Iterator<Entry<Integer, AppEventCallback>> iterator = evtlist.entrySet().iterator();
		Entry<Integer, AppEventCallback> e;

		while (iterator.hasNext()) {
			e = iterator.next();
			AppEvent.getInstance().removeListener(e.getKey(), e.getValue());
		}
		evtlist.clear();
		evtlist = null;
	}
}
