/*
 * Binds the h5_dialog layout to an ImageView, a TextView header and a WebView, all under a
 * LinearLayout root. inflate creates the tree and calls bind. bind resolves img_log_dialog,
 * tv_head and webView in that order, and throws NullPointerException naming the first absent ID.
 */
package com.priratra.globallibs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.priratra.globallibs.R;

public final class H5DialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgLogDialog;

  @NonNull
  public final TextView tvHead;

  @NonNull
  public final WebView webView;

  private H5DialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgLogDialog,
      @NonNull TextView tvHead, @NonNull WebView webView) {
    this.rootView = rootView;
    this.imgLogDialog = imgLogDialog;
    this.tvHead = tvHead;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static H5DialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form yields a root with no parent, so it is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static H5DialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root; if attachToParent is true, the root is added with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.h5_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static H5DialogBinding bind(@NonNull View rootView) {
    // On an early break, id holds the first view ID that was not found.
    int id;
    // The three checks share one failure path through the label; the return is reached only when
    // each findViewById call has returned a view.
    missingId: {
      id = R.id.img_log_dialog;
      ImageView imgLogDialog = rootView.findViewById(id);
      if (imgLogDialog == null) {
        break missingId;
      }

      id = R.id.tv_head;
      TextView tvHead = rootView.findViewById(id);
      if (tvHead == null) {
        break missingId;
      }

      id = R.id.webView;
      // The result is assigned to a WebView variable, so the view with this ID must be a WebView
      // or ClassCastException is thrown.
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after all lookups have passed.
      return new H5DialogBinding((LinearLayout) rootView, imgLogDialog, tvHead, webView);
    }
    // For example, if tv_head is absent, id equals R.id.tv_head at this point, and the message
    // names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
