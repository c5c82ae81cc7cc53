/*
 * Inflates the privacy_confirm_dialog layout and exposes its LinearLayout root and five child
 * views as typed final fields. Inflation and binding are separate steps, so an already inflated
 * view can be wrapped through bind alone. Both paths end in the same id checks, and the object is
 * constructed only once all five ids resolve.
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

public final class PrivacyConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agree;

  @NonNull
  public final TextView disagree;

  @NonNull
  public final LinearLayout linkContainer;

  @NonNull
  public final TextView policyPrivacyLink;

  @NonNull
  public final TextView userAgreementLink;

  /**
   * Stores the references unchanged; bind is the only caller.
   */
  private PrivacyConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView agree,
      @NonNull TextView disagree, @NonNull LinearLayout linkContainer,
      @NonNull TextView policyPrivacyLink, @NonNull TextView userAgreementLink) {
    this.rootView = rootView;
    this.agree = agree;
    this.disagree = disagree;
    this.linkContainer = linkContainer;
    this.policyPrivacyLink = policyPrivacyLink;
    this.userAgreementLink = userAgreementLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the call returns this layout's own root rather than parent, which
    // bind needs. addView then attaches it only when asked, so a null parent works only with
    // attachToParent false.
    View root = inflater.inflate(R.layout.privacy_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyConfirmDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Checks agree, disagree, link_container, policy_privacy_link and user_agreement_link in that
    // order; the first one missing ends the block and leaves id set to it.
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

      id = R.id.link_container;
      LinearLayout linkContainer = rootView.findViewById(id);
      if (linkContainer == null) {
        break missingId;
      }

      id = R.id.policy_privacy_link;
      TextView policyPrivacyLink = rootView.findViewById(id);
      if (policyPrivacyLink == null) {
        break missingId;
      }

      id = R.id.user_agreement_link;
      TextView userAgreementLink = rootView.findViewById(id);
      if (userAgreementLink == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout at the top of the layout; otherwise it throws
      // ClassCastException.
      return new PrivacyConfirmDialogBinding((LinearLayout) rootView, agree, disagree, linkContainer,
          policyPrivacyLink, userAgreementLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
