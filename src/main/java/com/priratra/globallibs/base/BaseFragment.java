/*
 * Fragment base that hands file opening and loading dialogs to its host activity, shows tips
 * through that activity, and keeps its own map of AppEvent callbacks. Unlike the activity and
 * view-model versions, its map is cleared but kept, so registration can continue after the view is
 * rebuilt.
 */
package com.priratra.globallibs.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;
import com.priratra.globallibs.file.FilePickListener;
import com.priratra.globallibs.ui.dialog.Tips;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class BaseFragment extends Fragment {
    public HashMap<Integer, AppEventCallback> evtlist = new HashMap<>();

    /**
     * The host must be a BaseActivity, or the cast throws ClassCastException; a detached fragment
     * has no activity, and the call throws NullPointerException.
     */
    public void openFile(final String mimetype, final FilePickListener listener) {
        ((BaseActivity) this.getActivity()).openFile(mimetype, listener);
    }

    protected void initStatusBar(boolean isDarkFont, View statusBarView) {
        ImmersionBar.with(this.getActivity())
                .statusBarDarkFont(isDarkFont)   //状态栏字体是否深色，不写默认为亮色
                .statusBarView(statusBarView)
                .init();
    }

    /**
     * Stores at most one callback per event id; a later callback for the same id replaces the
     * earlier entry.
     */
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

    public void tip(Object str) {
		Tips.tip(this.getActivity(), str.toString());
	}

    public void tip(int resid) {
        Tips.tip(this.getActivity(), resid);
    }

	/**
	 * Same cast as openFile: a detached fragment or a host that is not a BaseActivity makes this
	 * throw.
	 */
	public void showLoading() {
        ((BaseActivity)this.getActivity()).showLoading();
	}

	public void hideLoading() {
        ((BaseActivity)this.getActivity()).hideLoading();
	}

	@Override
	public void onDestroyView() {
		// Callbacks are unregistered when the view goes, not when the fragment is destroyed; the
		// emptied list takes those of the next view.
		super.onDestroyView();

        Iterator<Entry<Integer, AppEventCallback>> iterator = evtlist.entrySet().iterator();
        Entry<Integer, AppEventCallback> e;

        while (iterator.hasNext()) {
            e = iterator.next();
            AppEvent.getInstance().removeListener(e.getKey(), e.getValue());
        }
        evtlist.clear();
	}
}
