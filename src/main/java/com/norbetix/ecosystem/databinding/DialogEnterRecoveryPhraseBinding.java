/*
 * Gives typed access to the views of the dialog_enter_recovery_phrase layout: a ScrollView root,
 * one TextInputEditText and two TextViews. Both inflate overloads end in bind, which resolves
 * every child by id before the private constructor runs, so each public field is non-null once an
 * instance exists.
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

import com.google.android.material.textfield.TextInputEditText;
import com.norbetix.ecosystem.R;

/**
 * ViewBinding para dialog_enter_recovery_phrase.xml
 */
public final class DialogEnterRecoveryPhraseBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which hands the whole inflated tree to
     * whatever shows it.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextInputEditText etRecoveryPhrase;

    @NonNull
    public final TextView tvInstructions;

    @NonNull
    public final TextView tvWordCount;

    private DialogEnterRecoveryPhraseBinding(@NonNull ScrollView rootView,
                                             @NonNull TextInputEditText etRecoveryPhrase,
                                             @NonNull TextView tvInstructions,
                                             @NonNull TextView tvWordCount) {
        this.rootView = rootView;
        this.etRecoveryPhrase = etRecoveryPhrase;
        this.tvInstructions = tvInstructions;
        this.tvWordCount = tvWordCount;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogEnterRecoveryPhraseBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the returned root is attached nowhere and gets no layout parameters
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogEnterRecoveryPhraseBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // Inflates with attachToRoot false so that the layout's own root comes back. A parent that
        // is given still supplies layout parameters, and if attachToParent is true, parent must be
        // non-null for addView.
        View root = inflater.inflate(R.layout.dialog_enter_recovery_phrase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogEnterRecoveryPhraseBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by its id.
        int id;
        // A failed lookup breaks out of this block with id still holding the id that failed;
        // falling through to the return means all three views exist.
        missingId: {
            id = R.id.etRecoveryPhrase;
            TextInputEditText etRecoveryPhrase = ViewBindings.findChildViewById(rootView, id);
            if (etRecoveryPhrase == null) {
                break missingId;
            }

            id = R.id.tvInstructions;
            TextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
            if (tvInstructions == null) {
                break missingId;
            }

            id = R.id.tvWordCount;
            TextView tvWordCount = ViewBindings.findChildViewById(rootView, id);
            if (tvWordCount == null) {
                break missingId;
            }

            // The root must itself be a ScrollView, otherwise this cast throws ClassCastException.
            return new DialogEnterRecoveryPhraseBinding((ScrollView) rootView, etRecoveryPhrase,
                    tvInstructions, tvWordCount);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
