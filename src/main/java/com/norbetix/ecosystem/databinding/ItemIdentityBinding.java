/*
 * Binds an identity list item: a CardView root with a delete icon, an active indicator and five
 * text views for creation time, did, MoonID, name and public key. inflate creates the tree and
 * hands its root to bind. bind looks up each child by id in a fixed order and throws on the first
 * one absent. Unlike the other children, cardView is not looked up; it is the root itself, so
 * getRoot() and cardView return the same object.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

public final class ItemIdentityBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView btnDelete;

  /**
   * This field is the same object as rootView, because bind fills it by casting the root rather
   * than searching for it.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final View indicatorActive;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvDid;

  @NonNull
  public final TextView tvMoonID;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPublicKey;

  private ItemIdentityBinding(@NonNull CardView rootView, @NonNull ImageView btnDelete,
      @NonNull CardView cardView, @NonNull View indicatorActive, @NonNull TextView tvCreatedAt,
      @NonNull TextView tvDid, @NonNull TextView tvMoonID, @NonNull TextView tvName,
      @NonNull TextView tvPublicKey) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.cardView = cardView;
    this.indicatorActive = indicatorActive;
    this.tvCreatedAt = tvCreatedAt;
    this.tvDid = tvDid;
    this.tvMoonID = tvMoonID;
    this.tvName = tvName;
    this.tvPublicKey = tvPublicKey;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIdentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_identity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIdentityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnDelete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      // This step sets no id and cannot fail as missing. A root that is not a CardView throws
      // ClassCastException here, before indicatorActive and the text views are searched.
      CardView cardView = (CardView) rootView;

      id = R.id.indicatorActive;
      // indicatorActive is typed as plain View, so any view class carrying this id is accepted.
      // The other children would fail a class cast instead.
      View indicatorActive = ViewBindings.findChildViewById(rootView, id);
      if (indicatorActive == null) {
        break missingId;
      }

      id = R.id.tvCreatedAt;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tvDid;
      TextView tvDid = ViewBindings.findChildViewById(rootView, id);
      if (tvDid == null) {
        break missingId;
      }

      id = R.id.tvMoonID;
      TextView tvMoonID = ViewBindings.findChildViewById(rootView, id);
      if (tvMoonID == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPublicKey;
      TextView tvPublicKey = ViewBindings.findChildViewById(rootView, id);
      if (tvPublicKey == null) {
        break missingId;
      }

      // The root is passed twice, once cast again as rootView and once as cardView, so both fields
      // refer to the same CardView.
      return new ItemIdentityBinding((CardView) rootView, btnDelete, cardView, indicatorActive,
          tvCreatedAt, tvDid, tvMoonID, tvName, tvPublicKey);
    }
    // Example: with btnDelete, indicatorActive and tvCreatedAt found but tvDid absent, id holds
    // R.id.tvDid, so the message ends in id/tvDid. tvMoonID, tvName and tvPublicKey are not
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
