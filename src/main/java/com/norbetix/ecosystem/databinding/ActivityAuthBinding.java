/*
 * Inflates or wraps the activity_auth layout and holds its root LinearLayout and eleven child
 * views in final fields, so callers avoid repeated lookups. Both inflate overloads end in bind,
 * which looks up every child by id and builds the holder only when all of them are found. If any
 * view is missing, bind throws at once and names that view's id, so a layout change that drops one
 * of these ids fails at bind time rather than at first use.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

public final class ActivityAuthBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so a layout with a
   * different root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnCreateNew;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvInstructions;

  @NonNull
  public final TextView tvSelectedIdentity;

  private ActivityAuthBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnCreateNew, @NonNull Button btnSelect, @NonNull LinearLayout emptyState,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar, @NonNull TextView tvAction, @NonNull TextView tvAppName,
      @NonNull TextView tvInstructions, @NonNull TextView tvSelectedIdentity) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnCreateNew = btnCreateNew;
    this.btnSelect = btnSelect;
    this.emptyState = emptyState;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
    this.tvAction = tvAction;
    this.tvAppName = tvAppName;
    this.tvInstructions = tvInstructions;
    this.tvSelectedIdentity = tvSelectedIdentity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching; a non-null parent only supplies layout params, and
    // attaching happens below so both overloads share one bind path.
    View root = inflater.inflate(R.layout.activity_auth, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here, so the flag needs
      // a real container.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAuthBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single failure exit: each step stores its id before searching, so a
    // break leaves id naming the missing view, while success returns from inside the block.
    missingId: {
      id = R.id.btnCancel;
      // findChildViewById yields null when no child carries the id; lookup order decides which id
      // is reported, e.g. with btnCancel and toolbar both absent only btnCancel is named.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCreateNew;
      Button btnCreateNew = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateNew == null) {
        break missingId;
      }

      id = R.id.btnSelect;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvInstructions;
      TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      id = R.id.tvSelectedIdentity;
      TextView tvSelectedIdentity = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedIdentity == null) {
        break missingId;
      }

      return new ActivityAuthBinding((LinearLayout) rootView, btnCancel, btnCreateNew, btnSelect,
          emptyState, progressBar, recyclerView, toolbar, tvAction, tvAppName, tvInstructions,
          tvSelectedIdentity);
    }
    // getResourceName turns the numeric id left by the break into its package:type/name form for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
