/*
 * Binds the home-screen layout to typed fields: inflate builds the view tree from
 * R.layout.activity_main and hands its root to bind. bind looks up each of the fourteen required
 * child views by id and passes them, with the root cast to FrameLayout, to the private
 * constructor. Callers either inflate a fresh tree or bind one that already exists, and in both
 * cases they get a set of final references. A missing child stops the lookup at the first absent
 * id and raises a NullPointerException naming that id's resource, so a layout edit that drops or
 * renames a view fails when the screen is bound rather than when the view is first used.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.norbetix.ecosystem.R;

/**
 * Holds typed references to the views of activity_main, the home screen, which is rooted at a
 * FrameLayout so that the create button floats above the list.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private so callers reach it only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBusinessClass;

  @NonNull
  public final Button btnRecoverId;

  @NonNull
  public final Button btnSyncHint;

  @NonNull
  public final CardView cardSyncSuccess;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final FloatingActionButton fabCreateIdentity;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEmptyMessage;

  @NonNull
  public final TextView tvIdentityCount;

  @NonNull
  public final TextView tvLastSync;

  @NonNull
  public final TextView tvSyncStatus;

  /**
   * Private so that every instance comes from bind, which has already checked that none of the
   * views is null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button btnBusinessClass,
      @NonNull Button btnRecoverId, @NonNull Button btnSyncHint, @NonNull CardView cardSyncSuccess,
      @NonNull LinearLayout emptyState, @NonNull FloatingActionButton fabCreateIdentity,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar,
      @NonNull TextView tvEmptyMessage, @NonNull TextView tvIdentityCount,
      @NonNull TextView tvLastSync, @NonNull TextView tvSyncStatus) {
    this.rootView = rootView;
    this.btnBusinessClass = btnBusinessClass;
    this.btnRecoverId = btnRecoverId;
    this.btnSyncHint = btnSyncHint;
    this.cardSyncSuccess = cardSyncSuccess;
    this.emptyState = emptyState;
    this.fabCreateIdentity = fabCreateIdentity;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.tvEmptyMessage = tvEmptyMessage;
    this.tvIdentityCount = tvIdentityCount;
    this.tvLastSync = tvLastSync;
    this.tvSyncStatus = tvSyncStatus;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers get the concrete root
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): the tree is built with no parent, so its root
   * carries no LayoutParams from a container.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true LayoutInflater returns the
    // parent instead of the new root. Passing parent still turns the root's layout_ attributes
    // into LayoutParams of the parent's type, and addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the id of
    // the lookup that failed; each step sets it before searching.
    int id;
    // Views are looked up in field order and the first null breaks out of this block. Only when
    // all fourteen are found does the return inside it run, so the code after the block is reached
    // only on a missing view.
    missingId: {
      id = R.id.btnBusinessClass;
      Button btnBusinessClass = ViewBindings.findChildViewById(rootView, id);
      if (btnBusinessClass == null) {
        break missingId;
      }

      id = R.id.btnRecoverId;
      Button btnRecoverId = ViewBindings.findChildViewById(rootView, id);
      if (btnRecoverId == null) {
        break missingId;
      }

      id = R.id.btnSyncHint;
      Button btnSyncHint = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncHint == null) {
        break missingId;
      }

      id = R.id.cardSyncSuccess;
      CardView cardSyncSuccess = ViewBindings.findChildViewById(rootView, id);
      if (cardSyncSuccess == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.fabCreateIdentity;
      FloatingActionButton fabCreateIdentity = ViewBindings.findChildViewById(rootView, id);
      if (fabCreateIdentity == null) {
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

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEmptyMessage;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      id = R.id.tvIdentityCount;
      TextView tvIdentityCount = ViewBindings.findChildViewById(rootView, id);
      if (tvIdentityCount == null) {
        break missingId;
      }

      id = R.id.tvLastSync;
      TextView tvLastSync = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSync == null) {
        break missingId;
      }

      id = R.id.tvSyncStatus;
      TextView tvSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatus == null) {
        break missingId;
      }

      // The cast assumes activity_main is rooted at a FrameLayout; any other root type would throw
      // ClassCastException here instead of the NullPointerException below.
      return new ActivityMainBinding((FrameLayout) rootView, btnBusinessClass, btnRecoverId,
          btnSyncHint, cardSyncSuccess, emptyState, fabCreateIdentity, progressBar, recyclerView,
          swipeRefreshLayout, toolbar, tvEmptyMessage, tvIdentityCount, tvLastSync, tvSyncStatus);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view the layout lacks, e.g. com.norbetix.ecosystem:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
