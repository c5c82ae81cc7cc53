/*
 * Binds the filepicker_diritem layout to typed fields for a FrameLayout, an ImageView and a
 * TextView under a LinearLayout root. Both inflate overloads end in bind. bind searches the tree
 * once per ID and either returns a fully populated instance or throws NullPointerException naming
 * the first missing view.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class FilepickerDiritemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flLine;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView txtTitle;

  private FilepickerDiritemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flLine,
      @NonNull ImageView imgIcon, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.flLine = flLine;
    this.imgIcon = imgIcon;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerDiritemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the root is created without container layout
    // params and left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerDiritemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching the view, so the code below controls attachment
    // and the root returned is always the layout's own root.
    View root = inflater.inflate(R.layout.filepicker_diritem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerDiritemBinding bind(@NonNull View rootView) {
    // On an early break, id holds the first view ID that was not found.
    int id;
    // The order is fl_line, then img_icon, then txt_title; the label lets all three checks share
    // one throw path below instead of repeating it.
    missingId: {
      id = R.id.fl_line;
      FrameLayout flLine = rootView.findViewById(id);
      if (flLine == null) {
        break missingId;
      }

      id = R.id.img_icon;
      ImageView imgIcon = rootView.findViewById(id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.txt_title;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast succeeds only when the layout root is a LinearLayout; otherwise it throws
      // ClassCastException after all lookups have passed.
      return new FilepickerDiritemBinding((LinearLayout) rootView, flLine, imgIcon, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
