/*
 * Binds a list item layout for a code snippet: a MaterialCardView root holding a copy button and
 * four text views for code, description, language and title. inflate creates the item tree,
 * optionally under a parent, and passes its root to bind. bind resolves each child by id in field
 * order and returns a binding only when every one of them is present. Otherwise it throws naming
 * the first missing id.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.norbetix.ecosystem.R;

public final class ItemCodeSnippetBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btnCopy;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvTitle;

  private ItemCodeSnippetBinding(@NonNull MaterialCardView rootView, @NonNull Button btnCopy,
      @NonNull TextView tvCode, @NonNull TextView tvDescription, @NonNull TextView tvLanguage,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCopy = btnCopy;
    this.tvCode = tvCode;
    this.tvDescription = tvDescription;
    this.tvLanguage = tvLanguage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCodeSnippetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCodeSnippetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the item layout params from that container
    // while still returning the item root. List containers typically attach item views themselves,
    // and attachToParent covers the case where the caller wants it added now.
    View root = inflater.inflate(R.layout.item_code_snippet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCodeSnippetBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnCopy;
      // The search covers only the root's descendants. A view with this id but not a Button fails
      // with ClassCastException at this assignment.
      Button btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.tvCode;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvLanguage;
      TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView. It is cast here only after all five children were
      // found.
      return new ItemCodeSnippetBinding((MaterialCardView) rootView, btnCopy, tvCode, tvDescription,
          tvLanguage, tvTitle);
    }
    // Example: with btnCopy and tvCode found but tvDescription absent, id holds
    // R.id.tvDescription, so the message ends in id/tvDescription. tvLanguage and tvTitle are
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
