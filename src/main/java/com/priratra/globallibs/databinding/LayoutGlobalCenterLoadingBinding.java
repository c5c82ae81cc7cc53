/*
 * Binds the layout_global_center_loading layout, whose only exposed view is its root LinearLayout.
 * inflate builds the tree and calls bind. bind looks up no children by ID, so beyond its null
 * check it only casts the root and stores it in both fields.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class LayoutGlobalCenterLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind assigns the root here.
   */
  @NonNull
  public final LinearLayout llGlobalCenterLoading;

  private LayoutGlobalCenterLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llGlobalCenterLoading) {
    this.rootView = rootView;
    this.llGlobalCenterLoading = llGlobalCenterLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGlobalCenterLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGlobalCenterLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached; a true attachToParent then adds it through addView, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_global_center_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGlobalCenterLoadingBinding bind(@NonNull View rootView) {
    // The null check rejects a null rootView with a NullPointerException whose message is
    // "rootView", before the casts below run.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no child lookup to fail; the only remaining failure is ClassCastException if the
    // root is not a LinearLayout.
    LinearLayout llGlobalCenterLoading = (LinearLayout) rootView;

    return new LayoutGlobalCenterLoadingBinding((LinearLayout) rootView, llGlobalCenterLoading);
  }
}
