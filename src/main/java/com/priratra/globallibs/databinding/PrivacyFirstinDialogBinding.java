/*
 * Inflates the privacy_firstin_dialog layout and exposes its LinearLayout root and three
 * TextViews, agree, disagree and yonghu, as final fields that bind fills only after all three are
 * found.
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

public final class PrivacyFirstinDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agree;

  @NonNull
  public final TextView disagree;

  @NonNull
  public final TextView yonghu;

  /**
   * Reached only from bind, with all three views already resolved.
   */
  private PrivacyFirstinDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView agree,
      @NonNull TextView disagree, @NonNull TextView yonghu) {
    this.rootView = rootView;
    this.agree = agree;
    this.disagree = disagree;
    this.yonghu = yonghu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyFirstinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyFirstinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root and not parent. Attachment,
    // when requested, is done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.privacy_firstin_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyFirstinDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Three lookups run in order; if only yonghu is absent, agree and disagree pass and the
    // message names yonghu.
    missingId: {
      id = R.id.agree;
      TextView agree = rootView.findViewById(id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.disagree;
      TextView disagree = rootView.findViewById(id);
      if (disagree == null) {
        break missingId;
      }

      id = R.id.yonghu;
      TextView yonghu = rootView.findViewById(id);
      if (yonghu == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new PrivacyFirstinDialogBinding((LinearLayout) rootView, agree, disagree, yonghu);
    }
    // Builds the message from the full resource name of whichever id failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
