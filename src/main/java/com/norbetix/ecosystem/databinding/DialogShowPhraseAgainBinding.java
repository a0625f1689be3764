/*
 * Binds the layout that shows a recovery phrase again: a LinearLayout root with one required
 * TextView. inflate builds the tree and hands its root to bind. bind finds the text view by id and
 * returns the binding, or throws NullPointerException naming that id when it is absent.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

public final class DialogShowPhraseAgainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvRecoveryPhrase;

  private DialogShowPhraseAgainBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvRecoveryPhrase) {
    this.rootView = rootView;
    this.tvRecoveryPhrase = tvRecoveryPhrase;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShowPhraseAgainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShowPhraseAgainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the returned view is the layout root, not
    // the parent. When attachToParent is true, the root is then added to the parent explicitly.
    View root = inflater.inflate(R.layout.dialog_show_phrase_again, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShowPhraseAgainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.tvRecoveryPhrase;
      TextView tvRecoveryPhrase = ViewBindings.findChildViewById(rootView, id);
      if (tvRecoveryPhrase == null) {
        break missingId;
      }

      return new DialogShowPhraseAgainBinding((LinearLayout) rootView, tvRecoveryPhrase);
    }
    // This point is reached only when tvRecoveryPhrase is absent, so the message always names that
    // one id. getResourceName turns the int into a name of the form package:id/tvRecoveryPhrase.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
