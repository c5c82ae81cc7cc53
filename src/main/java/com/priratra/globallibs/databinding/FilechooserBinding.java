/*
 * Wraps the filechooser layout so callers reach its cancel row and two chooser rows through typed
 * fields instead of repeated lookups. Both inflate overloads build the view tree and pass its root
 * to bind. bind resolves each child once and fails fast if any is absent, so every returned
 * instance holds all three views.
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

public final class FilechooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCancel;

  @NonNull
  public final LinearLayout llChooser0;

  @NonNull
  public final LinearLayout llChooser1;

  private FilechooserBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llCancel,
      @NonNull LinearLayout llChooser0, @NonNull LinearLayout llChooser1) {
    this.rootView = rootView;
    this.llCancel = llCancel;
    this.llChooser0 = llChooser0;
    this.llChooser1 = llChooser1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilechooserBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and stays detached until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilechooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, so the returned root is the
    // layout's own root view; when attachToParent is true, parent must be non-null for addView to
    // succeed.
    View root = inflater.inflate(R.layout.filechooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilechooserBinding bind(@NonNull View rootView) {
    // On an early break, id holds the first view ID that was not found.
    int id;
    // The checks run in cancel, chooser0, chooser1 order, so if several IDs are absent, only the
    // first of them is reported.
    missingId: {
      id = R.id.ll_cancel;
      LinearLayout llCancel = rootView.findViewById(id);
      if (llCancel == null) {
        break missingId;
      }

      id = R.id.ll_chooser0;
      LinearLayout llChooser0 = rootView.findViewById(id);
      if (llChooser0 == null) {
        break missingId;
      }

      id = R.id.ll_chooser1;
      LinearLayout llChooser1 = rootView.findViewById(id);
      if (llChooser1 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FilechooserBinding((LinearLayout) rootView, llCancel, llChooser0, llChooser1);
    }
    // getResourceName turns the int ID into its full package:type/entry name, so the exception
    // names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
