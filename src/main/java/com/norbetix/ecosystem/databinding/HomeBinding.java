/*
 * Binds the home screen layout: a ScrollView root containing three cards and two text views.
 * inflate builds the tree from the layout resource and passes its root to bind. bind finds each
 * child by resource id, in the order the fields are declared, and fails on the first one absent.
 * Callers attach click handling to the cards and set the texts through the public final fields
 * after binding.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.norbetix.ecosystem.R;

public final class HomeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialCardView cardIdentity;

  @NonNull
  public final MaterialCardView cardNotes;

  @NonNull
  public final MaterialCardView cardScan;

  @NonNull
  public final TextView tvDid;

  @NonNull
  public final TextView tvWelcome;

  private HomeBinding(@NonNull ScrollView rootView, @NonNull MaterialCardView cardIdentity,
      @NonNull MaterialCardView cardNotes, @NonNull MaterialCardView cardScan,
      @NonNull TextView tvDid, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.cardIdentity = cardIdentity;
    this.cardNotes = cardNotes;
    this.cardScan = cardScan;
    this.tvDid = tvDid;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so that the inflated root, not the parent, is what bind receives.
    // Attaching, when requested, is done below with addView.
    View root = inflater.inflate(R.layout.home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.card_identity;
      // Resource ids here are snake_case while the fields are camelCase, so R.id.card_identity
      // fills cardIdentity. The generic result is cast to MaterialCardView on assignment, so a
      // view of another class with this id throws ClassCastException.
      MaterialCardView cardIdentity = ViewBindings.findChildViewById(rootView, id);
      if (cardIdentity == null) {
        break missingId;
      }

      id = R.id.card_notes;
      MaterialCardView cardNotes = ViewBindings.findChildViewById(rootView, id);
      if (cardNotes == null) {
        break missingId;
      }

      id = R.id.card_scan;
      MaterialCardView cardScan = ViewBindings.findChildViewById(rootView, id);
      if (cardScan == null) {
        break missingId;
      }

      id = R.id.tv_did;
      TextView tvDid = ViewBindings.findChildViewById(rootView, id);
      if (tvDid == null) {
        break missingId;
      }

      id = R.id.tv_welcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // Every child was found, and the root must be a ScrollView for this cast to pass.
      return new HomeBinding((ScrollView) rootView, cardIdentity, cardNotes, cardScan, tvDid,
          tvWelcome);
    }
    // The error reports the resource id, not the field name. For example, if the three cards are
    // present and tv_did is missing, the message ends in id/tv_did, and tv_welcome is not
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
