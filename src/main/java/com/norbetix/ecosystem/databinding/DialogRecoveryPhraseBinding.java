/*
 * Gives typed access to the views of the dialog_recovery_phrase layout: a LinearLayout root, two
 * Buttons, two TextViews, twelve word TextViews and a LinearLayout named wordsGrid. The inflate
 * overloads build the view tree and always pass it to bind. bind resolves all seventeen children
 * by id before calling the private constructor, so no public field is null in any instance. The
 * word fields are twelve separate references, not a collection, so code that fills them must
 * reference each by name.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

/**
 * ViewBinding para dialog_recovery_phrase.xml
 */
public final class DialogRecoveryPhraseBinding implements ViewBinding {
    /**
     * Private root, returned by getRoot typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final TextView tvRecoveryPhrase;

    @NonNull
    public final TextView tvTimer;

    /**
     * The word fields run in string order of their names (word1, word10, word11, word12, then
     * word2 through word9) in the declarations, the constructor and bind alike.
     */
    @NonNull
    public final TextView word1;

    @NonNull
    public final TextView word10;

    @NonNull
    public final TextView word11;

    @NonNull
    public final TextView word12;

    @NonNull
    public final TextView word2;

    @NonNull
    public final TextView word3;

    @NonNull
    public final TextView word4;

    @NonNull
    public final TextView word5;

    @NonNull
    public final TextView word6;

    @NonNull
    public final TextView word7;

    @NonNull
    public final TextView word8;

    @NonNull
    public final TextView word9;

    /**
     * Declared as a plain LinearLayout, while DialogHardwarePhraseBinding's wordsGrid is a
     * TableLayout; since TableLayout extends LinearLayout, LinearLayout is the common type for
     * both.
     */
    @NonNull
    public final LinearLayout wordsGrid;

    /**
     * Parameter order must match the argument order in bind's return. The fourteen TextView
     * parameters are interchangeable to the compiler, so a swap would silently bind the wrong
     * view.
     */
    private DialogRecoveryPhraseBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
                                        @NonNull Button btnConfirm, @NonNull TextView tvRecoveryPhrase,
                                        @NonNull TextView tvTimer, @NonNull TextView word1,
                                        @NonNull TextView word10, @NonNull TextView word11,
                                        @NonNull TextView word12, @NonNull TextView word2,
                                        @NonNull TextView word3, @NonNull TextView word4,
                                        @NonNull TextView word5, @NonNull TextView word6,
                                        @NonNull TextView word7, @NonNull TextView word8,
                                        @NonNull TextView word9, @NonNull LinearLayout wordsGrid) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.tvRecoveryPhrase = tvRecoveryPhrase;
        this.tvTimer = tvTimer;
        this.word1 = word1;
        this.word10 = word10;
        this.word11 = word11;
        this.word12 = word12;
        this.word2 = word2;
        this.word3 = word3;
        this.word4 = word4;
        this.word5 = word5;
        this.word6 = word6;
        this.word7 = word7;
        this.word8 = word8;
        this.word9 = word9;
        this.wordsGrid = wordsGrid;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogRecoveryPhraseBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is returned unattached and without layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogRecoveryPhraseBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's root rather than
        // parent. A supplied parent still provides layout parameters, and attachToParent true
        // requires a non-null parent for addView.
        View root = inflater.inflate(R.layout.dialog_recovery_phrase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind is called after addView, so a missing view throws while the root is already in
        // parent.
        return bind(root);
    }

    @NonNull
    public static DialogRecoveryPhraseBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by its id.
        int id;
        // A null lookup breaks out with id holding the failed id, so only the first missing view
        // is named. If word2 and word9 are both absent, word2 is reported; but if word2 and word12
        // are absent, word12 is reported, since word12 is checked earlier.
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnConfirm;
            Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.tvRecoveryPhrase;
            TextView tvRecoveryPhrase = ViewBindings.findChildViewById(rootView, id);
            if (tvRecoveryPhrase == null) {
                break missingId;
            }

            id = R.id.tvTimer;
            TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
            if (tvTimer == null) {
                break missingId;
            }

            id = R.id.word1;
            TextView word1 = ViewBindings.findChildViewById(rootView, id);
            if (word1 == null) {
                break missingId;
            }

            id = R.id.word10;
            TextView word10 = ViewBindings.findChildViewById(rootView, id);
            if (word10 == null) {
                break missingId;
            }

            id = R.id.word11;
            TextView word11 = ViewBindings.findChildViewById(rootView, id);
            if (word11 == null) {
                break missingId;
            }

            id = R.id.word12;
            TextView word12 = ViewBindings.findChildViewById(rootView, id);
            if (word12 == null) {
                break missingId;
            }

            id = R.id.word2;
            TextView word2 = ViewBindings.findChildViewById(rootView, id);
            if (word2 == null) {
                break missingId;
            }

            id = R.id.word3;
            TextView word3 = ViewBindings.findChildViewById(rootView, id);
            if (word3 == null) {
                break missingId;
            }

            id = R.id.word4;
            TextView word4 = ViewBindings.findChildViewById(rootView, id);
            if (word4 == null) {
                break missingId;
            }

            id = R.id.word5;
            TextView word5 = ViewBindings.findChildViewById(rootView, id);
            if (word5 == null) {
                break missingId;
            }

            id = R.id.word6;
            TextView word6 = ViewBindings.findChildViewById(rootView, id);
            if (word6 == null) {
                break missingId;
            }

            id = R.id.word7;
            TextView word7 = ViewBindings.findChildViewById(rootView, id);
            if (word7 == null) {
                break missingId;
            }

            id = R.id.word8;
            TextView word8 = ViewBindings.findChildViewById(rootView, id);
            if (word8 == null) {
                break missingId;
            }

            id = R.id.word9;
            TextView word9 = ViewBindings.findChildViewById(rootView, id);
            if (word9 == null) {
                break missingId;
            }

            id = R.id.wordsGrid;
            LinearLayout wordsGrid = ViewBindings.findChildViewById(rootView, id);
            if (wordsGrid == null) {
                break missingId;
            }

            // Reached only after all seventeen lookups succeed; the cast needs a LinearLayout
            // root, or it throws ClassCastException.
            return new DialogRecoveryPhraseBinding((LinearLayout) rootView, btnCancel, btnConfirm,
                    tvRecoveryPhrase, tvTimer, word1, word10, word11, word12, word2, word3, word4,
                    word5, word6, word7, word8, word9, wordsGrid);
        }
        // The id is converted to its resource name so the message names the missing view instead
        // of showing an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
