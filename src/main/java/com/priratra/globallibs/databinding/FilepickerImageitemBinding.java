/*
 * Binds the filepicker_imageitem layout, a smaller item than the audio and document ones: only a
 * checkbox, its container and an image are looked up. inflate creates the tree and passes it to
 * bind. bind checks the three IDs in order and either returns an instance or throws
 * NullPointerException naming the first absent one. The root fills both rootView and
 * llItemContainer.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class FilepickerImageitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chkContainer;

  @NonNull
  public final CheckBox chkFile;

  @NonNull
  public final ImageView imgFile;

  /**
   * Same object as rootView; bind assigns the root here instead of finding a child.
   */
  @NonNull
  public final LinearLayout llItemContainer;

  private FilepickerImageitemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chkContainer, @NonNull CheckBox chkFile, @NonNull ImageView imgFile,
      @NonNull LinearLayout llItemContainer) {
    this.rootView = rootView;
    this.chkContainer = chkContainer;
    this.chkFile = chkFile;
    this.imgFile = imgFile;
    this.llItemContainer = llItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerImageitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerImageitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so attachment happens only through the explicit addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.filepicker_imageitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerImageitemBinding bind(@NonNull View rootView) {
    // On an early break, id holds the first view ID that was not found.
    int id;
    // Lookup order is chk_container, chk_file, img_file; if both checkbox views were missing, only
    // chk_container would be reported.
    missingId: {
      id = R.id.chk_container;
      LinearLayout chkContainer = rootView.findViewById(id);
      if (chkContainer == null) {
        break missingId;
      }

      id = R.id.chk_file;
      CheckBox chkFile = rootView.findViewById(id);
      if (chkFile == null) {
        break missingId;
      }

      id = R.id.img_file;
      ImageView imgFile = rootView.findViewById(id);
      if (imgFile == null) {
        break missingId;
      }

      // The root serves as the container, so there is no lookup to fail; a non-LinearLayout root
      // throws ClassCastException at this cast.
      LinearLayout llItemContainer = (LinearLayout) rootView;

      return new FilepickerImageitemBinding((LinearLayout) rootView, chkContainer, chkFile,
          imgFile, llItemContainer);
    }
    // id still holds the ID whose lookup returned null; getResourceName converts it to a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
