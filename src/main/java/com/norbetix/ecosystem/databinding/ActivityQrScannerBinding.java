/*
 * Binds the QR scanner layout: inflate builds R.layout.activity_qr_scanner and passes its root to
 * bind. bind looks up the single required view, btnScan, and wraps it together with the root cast
 * to LinearLayout. If the button is absent, bind throws a NullPointerException naming the id's
 * resource.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

/**
 * Holds the scan button of activity_qr_scanner, which is rooted at a LinearLayout.
 */
public final class ActivityQrScannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnScan;

  private ActivityQrScannerBinding(@NonNull LinearLayout rootView, @NonNull Button btnScan) {
    this.rootView = rootView;
    this.btnScan = btnScan;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the new root, not the parent, comes back; the parent
    // still supplies LayoutParams, and addView attaches.
    View root = inflater.inflate(R.layout.activity_qr_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrScannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      // Reached only when btnScan was found; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityQrScannerBinding((LinearLayout) rootView, btnScan);
    }
    // Only reachable through the break above, so id still holds R.id.btnScan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
