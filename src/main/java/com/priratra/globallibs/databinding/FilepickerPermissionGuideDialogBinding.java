/*
 * Binds the filepicker_permission_guide_dialog layout, whose only looked-up child is the ImageView
 * with ID guide. inflate builds the tree and hands the root to bind. bind returns an instance
 * holding both views or throws NullPointerException naming the guide ID.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class FilepickerPermissionGuideDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView guide;

  private FilepickerPermissionGuideDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView guide) {
    this.rootView = rootView;
    this.guide = guide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerPermissionGuideDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the result is a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerPermissionGuideDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding it by hand keeps the returned view equal to the layout
    // root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.filepicker_permission_guide_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerPermissionGuideDialogBinding bind(@NonNull View rootView) {
    // On an early break, id holds the view ID that was not found.
    int id;
    // With a single lookup, the labeled block only routes the one failure case to the shared throw
    // below.
    missingId: {
      id = R.id.guide;
      ImageView guide = rootView.findViewById(id);
      if (guide == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new FilepickerPermissionGuideDialogBinding((LinearLayout) rootView, guide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
