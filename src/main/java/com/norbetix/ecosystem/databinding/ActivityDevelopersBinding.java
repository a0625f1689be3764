/*
 * Binds the activity_developers layout, a ScrollView root with sixteen required children: six
 * buttons, two text inputs, a QR ImageView, a RecyclerView, two tab TextViews, two QR caption
 * TextViews and two LinearLayout containers. The two inflate overloads create the view tree,
 * optionally add it to a parent, and hand it to bind. bind looks up each child by id in a fixed
 * order, keeps every reference in a final field and builds the holder only after all sixteen are
 * found. If one is absent, it stops at that id and throws a NullPointerException with the id's
 * resource name, so a layout edit that removes or renames any of these ids breaks binding
 * immediately.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

public final class ActivityDevelopersBinding implements ViewBinding {
  /**
   * getRoot returns this view; bind casts the view it is given to ScrollView, so the layout root
   * must be one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContactSupport;

  @NonNull
  public final Button btnCopyAllCode;

  @NonNull
  public final Button btnCopyWebCode;

  @NonNull
  public final Button btnDownloadApk;

  @NonNull
  public final Button btnGenerateQR;

  @NonNull
  public final Button btnOpenWebsite;

  @NonNull
  public final TextInputEditText etAppId;

  @NonNull
  public final TextInputEditText etRedirectUri;

  @NonNull
  public final ImageView ivQRCode;

  /**
   * Both integration containers are required and bound at once, whatever their visibility, since
   * an id lookup finds views that are hidden or gone.
   */
  @NonNull
  public final LinearLayout mobileIntegration;

  @NonNull
  public final RecyclerView recyclerViewCode;

  @NonNull
  public final TextView tabMobile;

  @NonNull
  public final TextView tabWebsite;

  @NonNull
  public final TextView tvQRSubtitle;

  @NonNull
  public final TextView tvQRTitle;

  @NonNull
  public final LinearLayout websiteIntegration;

  /**
   * Private, so every instance comes from bind with all seventeen references resolved from the
   * same tree.
   */
  private ActivityDevelopersBinding(@NonNull ScrollView rootView,
      @NonNull Button btnContactSupport, @NonNull Button btnCopyAllCode,
      @NonNull Button btnCopyWebCode, @NonNull Button btnDownloadApk, @NonNull Button btnGenerateQR,
      @NonNull Button btnOpenWebsite, @NonNull TextInputEditText etAppId,
      @NonNull TextInputEditText etRedirectUri, @NonNull ImageView ivQRCode,
      @NonNull LinearLayout mobileIntegration, @NonNull RecyclerView recyclerViewCode,
      @NonNull TextView tabMobile, @NonNull TextView tabWebsite, @NonNull TextView tvQRSubtitle,
      @NonNull TextView tvQRTitle, @NonNull LinearLayout websiteIntegration) {
    this.rootView = rootView;
    this.btnContactSupport = btnContactSupport;
    this.btnCopyAllCode = btnCopyAllCode;
    this.btnCopyWebCode = btnCopyWebCode;
    this.btnDownloadApk = btnDownloadApk;
    this.btnGenerateQR = btnGenerateQR;
    this.btnOpenWebsite = btnOpenWebsite;
    this.etAppId = etAppId;
    this.etRedirectUri = etRedirectUri;
    this.ivQRCode = ivQRCode;
    this.mobileIntegration = mobileIntegration;
    this.recyclerViewCode = recyclerViewCode;
    this.tabMobile = tabMobile;
    this.tabWebsite = tabWebsite;
    this.tvQRSubtitle = tvQRSubtitle;
    this.tvQRTitle = tvQRTitle;
    this.websiteIntegration = websiteIntegration;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevelopersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching: the root gets no layout params from a container
    // and stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevelopersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater never attaches; parent, when present, only supplies layout
    // params for the new root.
    View root = inflater.inflate(R.layout.activity_developers, parent, false);
    if (attachToParent) {
      // attachToParent true demands a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevelopersBinding bind(@NonNull View rootView) {
    int id;
    // The label gives one failure exit: each step sets id before searching, so a break leaves id
    // naming the view not found, and success returns from inside the block.
    missingId: {
      id = R.id.btnContactSupport;
      Button btnContactSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnContactSupport == null) {
        break missingId;
      }

      id = R.id.btnCopyAllCode;
      Button btnCopyAllCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyAllCode == null) {
        break missingId;
      }

      id = R.id.btnCopyWebCode;
      Button btnCopyWebCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyWebCode == null) {
        break missingId;
      }

      id = R.id.btnDownloadApk;
      Button btnDownloadApk = ViewBindings.findChildViewById(rootView, id);
      if (btnDownloadApk == null) {
        break missingId;
      }

      id = R.id.btnGenerateQR;
      Button btnGenerateQR = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateQR == null) {
        break missingId;
      }

      id = R.id.btnOpenWebsite;
      Button btnOpenWebsite = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenWebsite == null) {
        break missingId;
      }

      id = R.id.etAppId;
      // etAppId and etRedirectUri are typed as TextInputEditText, so the layout must declare that
      // class or a subclass at these ids.
      TextInputEditText etAppId = ViewBindings.findChildViewById(rootView, id);
      if (etAppId == null) {
        break missingId;
      }

      id = R.id.etRedirectUri;
      TextInputEditText etRedirectUri = ViewBindings.findChildViewById(rootView, id);
      if (etRedirectUri == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.mobileIntegration;
      LinearLayout mobileIntegration = ViewBindings.findChildViewById(rootView, id);
      if (mobileIntegration == null) {
        break missingId;
      }

      // recyclerViewCode is only found here; its adapter and layout manager are not set by this
      // class.
      id = R.id.recyclerViewCode;
      RecyclerView recyclerViewCode = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewCode == null) {
        break missingId;
      }

      id = R.id.tabMobile;
      TextView tabMobile = ViewBindings.findChildViewById(rootView, id);
      if (tabMobile == null) {
        break missingId;
      }

      id = R.id.tabWebsite;
      TextView tabWebsite = ViewBindings.findChildViewById(rootView, id);
      if (tabWebsite == null) {
        break missingId;
      }

      id = R.id.tvQRSubtitle;
      TextView tvQRSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQRSubtitle == null) {
        break missingId;
      }

      id = R.id.tvQRTitle;
      TextView tvQRTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQRTitle == null) {
        break missingId;
      }

      id = R.id.websiteIntegration;
      LinearLayout websiteIntegration = ViewBindings.findChildViewById(rootView, id);
      if (websiteIntegration == null) {
        break missingId;
      }

      return new ActivityDevelopersBinding((ScrollView) rootView, btnContactSupport, btnCopyAllCode,
          btnCopyWebCode, btnDownloadApk, btnGenerateQR, btnOpenWebsite, etAppId, etRedirectUri,
          ivQRCode, mobileIntegration, recyclerViewCode, tabMobile, tabWebsite, tvQRSubtitle,
          tvQRTitle, websiteIntegration);
    }
    // getResourceName expands the numeric id left by the break into package:type/name form, e.g. a
    // missing tabWebsite is reported by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
