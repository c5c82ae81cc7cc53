/*
 * Inflates the phone_login_dialog layout and keeps its ConstraintLayout root plus fourteen child
 * views, including two EditTexts, a RadioButton and an ImageButton, in typed final fields. Both
 * inflate overloads funnel into bind, which checks all fourteen ids in a fixed order. It
 * constructs the object only when every id resolves, so callers can use any field without a null
 * check. Callers read and change the views through these fields after inflation; the class itself
 * adds no listeners and keeps no other state.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class PhoneLoginDialogBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; it is the view a caller shows or attaches.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnGetvcode;

  @NonNull
  public final TextView btnLogin;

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

  @NonNull
  public final View view;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private PhoneLoginDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnGetvcode,
      @NonNull TextView btnLogin, @NonNull ImageButton closebtn, @NonNull EditText editPhone,
      @NonNull EditText editVcode, @NonNull LinearLayout linearLayout,
      @NonNull LinearLayout linearLayout2, @NonNull RadioButton rbLoginPage,
      @NonNull TextView textView3, @NonNull TextView textView9, @NonNull TextView tvPrivacyPolicy,
      @NonNull TextView tvUserAgreement, @NonNull TextView txtTitle, @NonNull View view) {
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
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root instance on every call; the narrowed ConstraintLayout return type
    // still satisfies the ViewBinding contract.
    return rootView;
  }

  @NonNull
  public static PhoneLoginDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root's layout parameters stay unset until
    // something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneLoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's own root rather than parent, which is what
    // bind needs. Attachment happens below through addView, so attachToParent true with a null
    // parent fails there.
    View root = inflater.inflate(R.layout.phone_login_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneLoginDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order, and the first null breaks out with id naming that view, so later
    // views are never searched. For example, if edit_vcode is absent, the checks for btn_getvcode,
    // btn_login, closebtn and edit_phone pass and the error names edit_vcode.
    missingId: {
      id = R.id.btn_getvcode;
      // findViewById searches rootView and its descendants and returns the first match. The target
      // type is inferred from the variable, so a view of another class under this id throws
      // ClassCastException.
      TextView btnGetvcode = rootView.findViewById(id);
      if (btnGetvcode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      TextView btnLogin = rootView.findViewById(id);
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

      id = R.id.view;
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups have succeeded; the cast requires the layout's root
      // element to be a ConstraintLayout.
      return new PhoneLoginDialogBinding((ConstraintLayout) rootView, btnGetvcode, btnLogin,
          closebtn, editPhone, editVcode, linearLayout, linearLayout2, rbLoginPage, textView3,
          textView9, tvPrivacyPolicy, tvUserAgreement, txtTitle, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException message carries the package-qualified resource name of the missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
