/*
 * Binds the filepicker_typeitem layout, whose root LinearLayout is exposed as llBg along with a
 * txt_title TextView. inflate creates the tree and passes it to bind. bind needs only one ID
 * lookup, so it throws directly without the labeled block used in the other bindings.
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

public final class FilepickerTypeitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llBg;

  @NonNull
  public final TextView txtTitle;

  private FilepickerTypeitemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llBg,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.llBg = llBg;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerTypeitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerTypeitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; a true attachToParent adds the root through
    // addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.filepicker_typeitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerTypeitemBinding bind(@NonNull View rootView) {
    // llBg is the root itself, not a child found by ID; the cast throws ClassCastException first
    // if the root is not a LinearLayout.
    LinearLayout llBg = (LinearLayout) rootView;

    int id = R.id.txt_title;
    TextView txtTitle = rootView.findViewById(id);
    // A missing txt_title is turned into a NullPointerException carrying the resource's full name
    // instead of returning a binding with a null field.
    if (txtTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FilepickerTypeitemBinding((LinearLayout) rootView, llBg, txtTitle);
  }
}
