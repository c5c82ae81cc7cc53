/*
 * Binds the filepicker_permission_guide_dialog2 layout to its two text views, tvDesc and tvTitle,
 * under a LinearLayout root. inflate creates the tree and calls bind. bind finds tv_desc and then
 * tv_title, and throws NullPointerException with the first missing one's resource name.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class FilepickerPermissionGuideDialog2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private FilepickerPermissionGuideDialog2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerPermissionGuideDialog2Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the caller must add the returned root to a container
    // or window.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerPermissionGuideDialog2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; if attachToParent is true, addView attaches the root and
    // parent must not be null.
    View root = inflater.inflate(R.layout.filepicker_permission_guide_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerPermissionGuideDialog2Binding bind(@NonNull View rootView) {
    // On an early break, id holds the first view ID that was not found.
    int id;
    // tv_desc is checked before tv_title, so a layout missing both reports tv_desc.
    missingId: {
      id = R.id.tv_desc;
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException from this cast.
      return new FilepickerPermissionGuideDialog2Binding((LinearLayout) rootView, tvDesc, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
