/*
 * Inflates the privacy_full_dialog layout and exposes its LinearLayout root, five TextViews and a
 * RecyclerView as typed final fields. This class sets no adapter on the RecyclerView, so a caller
 * must attach one before it shows items. bind resolves all six ids before construction, so no
 * field on a returned object is null.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class PrivacyFullDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agree;

  @NonNull
  public final TextView disagree;

  @NonNull
  public final TextView policyPrivacy;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final TextView yonghu;

  /**
   * Only bind calls this, once every lookup has returned a view.
   */
  private PrivacyFullDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView agree,
      @NonNull TextView disagree, @NonNull TextView policyPrivacy,
      @NonNull RecyclerView recyclerView, @NonNull TextView userAgreement,
      @NonNull TextView yonghu) {
    this.rootView = rootView;
    this.agree = agree;
    this.disagree = disagree;
    this.policyPrivacy = policyPrivacy;
    this.recyclerView = recyclerView;
    this.userAgreement = userAgreement;
    this.yonghu = yonghu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyFullDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyFullDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself. addView then attaches it
    // only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.privacy_full_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyFullDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Checks the six ids in field order. The first null exits with id set to it, so the error
    // names only the earliest missing view even when several are absent.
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

      id = R.id.policy_privacy;
      TextView policyPrivacy = rootView.findViewById(id);
      if (policyPrivacy == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The RecyclerView type is inferred from the variable, so a different view class under this
      // id throws ClassCastException here.
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.user_agreement;
      TextView userAgreement = rootView.findViewById(id);
      if (userAgreement == null) {
        break missingId;
      }

      id = R.id.yonghu;
      TextView yonghu = rootView.findViewById(id);
      if (yonghu == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout.
      return new PrivacyFullDialogBinding((LinearLayout) rootView, agree, disagree, policyPrivacy,
          recyclerView, userAgreement, yonghu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
