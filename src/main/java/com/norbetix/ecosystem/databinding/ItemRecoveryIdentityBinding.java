/*
 * Binds a recovery list item: a MaterialCardView root with two MaterialButtons, one to recover and
 * one to delete permanently, and four text views for creation time, did, MoonID and name. inflate
 * builds the item tree and passes its root to bind. bind searches the root's descendants for each
 * id in field order and returns a complete binding only when all six are present. Otherwise it
 * throws naming the first missing one.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.norbetix.ecosystem.R;

public final class ItemRecoveryIdentityBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDeletePermanent;

  @NonNull
  public final MaterialButton btnRecover;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvDid;

  @NonNull
  public final TextView tvMoonID;

  @NonNull
  public final TextView tvName;

  private ItemRecoveryIdentityBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnDeletePermanent, @NonNull MaterialButton btnRecover,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvDid, @NonNull TextView tvMoonID,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnDeletePermanent = btnDeletePermanent;
    this.btnRecover = btnRecover;
    this.tvCreatedAt = tvCreatedAt;
    this.tvDid = tvDid;
    this.tvMoonID = tvMoonID;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecoveryIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecoveryIdentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the item root is returned. The parent, if given, only
    // supplies layout params until the optional addView below.
    View root = inflater.inflate(R.layout.item_recovery_identity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecoveryIdentityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnDeletePermanent;
      // Both buttons are typed as MaterialButton. A plain Button carrying this id would fail the
      // cast at assignment rather than being reported missing.
      MaterialButton btnDeletePermanent = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePermanent == null) {
        break missingId;
      }

      id = R.id.btnRecover;
      MaterialButton btnRecover = ViewBindings.findChildViewById(rootView, id);
      if (btnRecover == null) {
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

      // The root must be a MaterialCardView. This cast runs only after all six children were
      // found.
      return new ItemRecoveryIdentityBinding((MaterialCardView) rootView, btnDeletePermanent,
          btnRecover, tvCreatedAt, tvDid, tvMoonID, tvName);
    }
    // Example: if both buttons are found but tvCreatedAt is missing, id holds R.id.tvCreatedAt, so
    // the message ends in id/tvCreatedAt. tvDid, tvMoonID and tvName are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
