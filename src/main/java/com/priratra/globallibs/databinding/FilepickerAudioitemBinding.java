/*
 * Binds the views of the filepicker_audioitem layout: a checkbox and its container, an image,
 * three text views and an inner item layout. inflate builds the tree and delegates to bind. bind
 * looks up seven children by ID in a fixed order and throws on the first one missing. The root
 * view fills two fields, rootView and llItemContainer, so both refer to the same object.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class FilepickerAudioitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout chkContainer;

  @NonNull
  public final CheckBox chkFile;

  @NonNull
  public final TextView fileCtimeTv;

  @NonNull
  public final TextView fileNameTv;

  @NonNull
  public final TextView fileSizeTv;

  @NonNull
  public final ImageView imgFile;

  @NonNull
  public final LinearLayout llFileitem;

  /**
   * Not found by ID: bind stores the root view itself here, so this is the same LinearLayout that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout llItemContainer;

  private FilepickerAudioitemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout chkContainer, @NonNull CheckBox chkFile, @NonNull TextView fileCtimeTv,
      @NonNull TextView fileNameTv, @NonNull TextView fileSizeTv, @NonNull ImageView imgFile,
      @NonNull LinearLayout llFileitem, @NonNull LinearLayout llItemContainer) {
    this.rootView = rootView;
    this.chkContainer = chkContainer;
    this.chkFile = chkFile;
    this.fileCtimeTv = fileCtimeTv;
    this.fileNameTv = fileNameTv;
    this.fileSizeTv = fileSizeTv;
    this.imgFile = imgFile;
    this.llFileitem = llFileitem;
    this.llItemContainer = llItemContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilepickerAudioitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilepickerAudioitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false, parent may be null and only affects nothing here, since
    // inflation never attaches; when it is true, parent must be non-null.
    View root = inflater.inflate(R.layout.filepicker_audioitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilepickerAudioitemBinding bind(@NonNull View rootView) {
    // On an early break, id holds the first view ID that was not found.
    int id;
    // Lookups run from chk_container to ll_fileitem; after a failed one, the later ones are
    // skipped.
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

      id = R.id.file_ctime_tv;
      TextView fileCtimeTv = rootView.findViewById(id);
      if (fileCtimeTv == null) {
        break missingId;
      }

      id = R.id.file_name_tv;
      TextView fileNameTv = rootView.findViewById(id);
      if (fileNameTv == null) {
        break missingId;
      }

      id = R.id.file_size_tv;
      TextView fileSizeTv = rootView.findViewById(id);
      if (fileSizeTv == null) {
        break missingId;
      }

      id = R.id.img_file;
      ImageView imgFile = rootView.findViewById(id);
      if (imgFile == null) {
        break missingId;
      }

      id = R.id.ll_fileitem;
      LinearLayout llFileitem = rootView.findViewById(id);
      if (llFileitem == null) {
        break missingId;
      }

      // No lookup is needed because the item container is the root. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout llItemContainer = (LinearLayout) rootView;

      return new FilepickerAudioitemBinding((LinearLayout) rootView, chkContainer, chkFile,
          fileCtimeTv, fileNameTv, fileSizeTv, imgFile, llFileitem, llItemContainer);
    }
    // For example, if file_size_tv is absent, id still holds R.id.file_size_tv when the block is
    // left, and the message carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
