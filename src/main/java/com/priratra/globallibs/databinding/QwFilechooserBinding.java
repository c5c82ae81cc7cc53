/*
 * Inflates the qw_filechooser layout and exposes its LinearLayout root and three child
 * LinearLayouts, llCancel, llChooser0 and llChooser1, as final fields. bind sets them only when
 * all three ids are present.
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

public final class QwFilechooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llCancel;

  @NonNull
  public final LinearLayout llChooser0;

  @NonNull
  public final LinearLayout llChooser1;

  /**
   * Only bind calls this, with every argument already non-null.
   */
  private QwFilechooserBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llCancel,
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
  public static QwFilechooserBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QwFilechooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as this layout's own root. addView attaches it when asked and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.qw_filechooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QwFilechooserBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Looks up ll_cancel, ll_chooser0 and ll_chooser1 in that order. For example, a missing
    // ll_chooser0 stops the search with id left on it, and ll_chooser1 is never checked.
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

      // Needs the layout's top element to be a LinearLayout.
      return new QwFilechooserBinding((LinearLayout) rootView, llCancel, llChooser0, llChooser1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
