/*
 * Inflates the privacy_full_dialog_permission_text_tip_item layout and exposes its LinearLayout
 * root and one TextView, tip.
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

public final class PrivacyFullDialogPermissionTextTipItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tip;

  /**
   * Reached only from bind, after tip has been found.
   */
  private PrivacyFullDialogPermissionTextTipItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tip) {
    this.rootView = rootView;
    this.tip = tip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyFullDialogPermissionTextTipItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyFullDialogPermissionTextTipItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate returns the layout root because attachToRoot is false. addView attaches it only on
    // request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.privacy_full_dialog_permission_text_tip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyFullDialogPermissionTextTipItemBinding bind(@NonNull View rootView) {
    // With a single view to check, a plain if takes the place of the labeled block used for longer
    // lists. The failure path is the same: a NullPointerException that names the id.
    int id = R.id.tip;
    TextView tip = rootView.findViewById(id);
    if (tip == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes a LinearLayout root.
    return new PrivacyFullDialogPermissionTextTipItemBinding((LinearLayout) rootView, tip);
  }
}
