/*
 * Inflates or wraps a login-style dialog layout and hands back its buttons, two EditText fields, a
 * radio button, several text views and two inner LinearLayouts as typed fields. inflate builds the
 * tree and then calls bind, and bind can also be used on a tree created elsewhere. bind checks
 * thirteen child ids in a fixed order. It either builds the binding with all of them or throws,
 * naming the first one that is absent.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

/**
 * Every public field is final and set once by the private constructor, so a binding holds exactly
 * the views found when bind ran and does no later lookups.
 */
public final class WeixinLoginDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGetvcode;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final ImageButton closebtn;

  @NonNull
  public final EditText editPhone;

  @NonNull
  public final EditText editVcode;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final RadioButton rbLoginPage;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final TextView tvUserAgreement;

  @NonNull
  public final TextView txtTitle;

  private WeixinLoginDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGetvcode, @NonNull Button btnLogin, @NonNull ImageButton closebtn,
      @NonNull EditText editPhone, @NonNull EditText editVcode, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayout2, @NonNull RadioButton rbLoginPage,
      @NonNull TextView textView3, @NonNull TextView textView9, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvUserAgreement, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.btnGetvcode = btnGetvcode;
    this.btnLogin = btnLogin;
    this.closebtn = closebtn;
    this.editPhone = editPhone;
    this.editVcode = editVcode;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.rbLoginPage = rbLoginPage;
    this.textView3 = textView3;
    this.textView9 = textView9;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvUserAgreement = tvUserAgreement;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeixinLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no parent layout parameters and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeixinLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflate call passes false, and addView is called separately. This keeps bind working on
    // the new root itself, because inflating with attachToRoot true would return parent instead of
    // the layout's root.
    View root = inflater.inflate(R.layout.weixin_login_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeixinLoginDialogBinding bind(@NonNull View rootView) {
    int id;
    // If btn_getvcode and btn_login are found but closebtn is not, the third check breaks out with
    // id still holding R.id.closebtn, and that is the name the exception reports.
    missingId: {
      id = R.id.btn_getvcode;
      Button btnGetvcode = rootView.findViewById(id);
      if (btnGetvcode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.closebtn;
      ImageButton closebtn = rootView.findViewById(id);
      if (closebtn == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      EditText editPhone = rootView.findViewById(id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.edit_vcode;
      EditText editVcode = rootView.findViewById(id);
      if (editVcode == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.rb_login_page;
      RadioButton rbLoginPage = rootView.findViewById(id);
      if (rbLoginPage == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = rootView.findViewById(id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = rootView.findViewById(id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      TextView tvPrivacyPolicy = rootView.findViewById(id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_user_agreement;
      TextView tvUserAgreement = rootView.findViewById(id);
      if (tvUserAgreement == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Several neighbours
      // share the same type (Button, LinearLayout, TextView), so a swapped pair would still
      // compile.
      return new WeixinLoginDialogBinding((ConstraintLayout) rootView, btnGetvcode, btnLogin,
          closebtn, editPhone, editVcode, linearLayout, linearLayout2, rbLoginPage, textView3,
          textView9, tvPrivacyPolicy, tvUserAgreement, txtTitle);
    }
    // getResourceName turns the numeric id into its package:type/name string. The
    // NullPointerException is how a layout lacking a required view reaches the caller.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
