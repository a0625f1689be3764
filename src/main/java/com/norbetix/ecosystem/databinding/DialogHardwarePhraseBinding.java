/*
 * Gives typed access to the views of the dialog_hardware_phrase layout: a ScrollView root, two
 * Buttons, three TextViews, twelve word TextViews and a TableLayout named wordsGrid. The inflate
 * overloads build the view tree and always pass it to bind. bind looks up all eighteen children by
 * id and only then calls the private constructor, so no public field can be null. The twelve word
 * fields are separate references with no array or list over them, so code that fills them in
 * sequence must name each one.
 */
package com.norbetix.ecosystem.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norbetix.ecosystem.R;

/**
 * ViewBinding para dialog_hardware_phrase.xml
 */
public final class DialogHardwarePhraseBinding implements ViewBinding {
    /**
     * Root of the inflated tree; it is private, so callers reach it only through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnConfirm;

    @NonNull
    public final Button btnSaveFile;

    @NonNull
    public final TextView tvBackupInfo;

    @NonNull
    public final TextView tvRecoveryPhrase;

    @NonNull
    public final TextView tvTimer;

    /**
     * word1 to word12 are declared, passed and looked up in string order of their names, so
     * word10, word11 and word12 come right after word1 and before word2.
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
     * TableLayout is a subclass of LinearLayout, so code shared with DialogRecoveryPhraseBinding,
     * whose wordsGrid is a plain LinearLayout, can handle both grids as LinearLayout.
     */
    @NonNull
    public final TableLayout wordsGrid;

    /**
     * Parameters follow the same order as the lookups in bind. The fifteen TextView parameters are
     * interchangeable to the compiler, so a swap in the call would still compile and silently bind
     * the wrong view.
     */
    private DialogHardwarePhraseBinding(@NonNull ScrollView rootView, @NonNull Button btnConfirm,
                                        @NonNull Button btnSaveFile, @NonNull TextView tvBackupInfo,
                                        @NonNull TextView tvRecoveryPhrase, @NonNull TextView tvTimer,
                                        @NonNull TextView word1, @NonNull TextView word10,
                                        @NonNull TextView word11, @NonNull TextView word12,
                                        @NonNull TextView word2, @NonNull TextView word3,
                                        @NonNull TextView word4, @NonNull TextView word5,
                                        @NonNull TextView word6, @NonNull TextView word7,
                                        @NonNull TextView word8, @NonNull TextView word9,
                                        @NonNull TableLayout wordsGrid) {
        this.rootView = rootView;
        this.btnConfirm = btnConfirm;
        this.btnSaveFile = btnSaveFile;
        this.tvBackupInfo = tvBackupInfo;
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
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogHardwarePhraseBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so the root has no container layout parameters and is not attached; the
        // caller must place it, for example as dialog content.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogHardwarePhraseBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // attachToRoot is false here even when attaching, so inflate returns the layout's root
        // rather than the parent. Attachment is done by the explicit addView below, which needs a
        // non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_hardware_phrase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attachment, so a missing view throws with the root already added to
        // parent.
        return bind(root);
    }

    @NonNull
    public static DialogHardwarePhraseBinding bind(@NonNull View rootView) {
        // Looks up each required view in turn; the first missing one is reported by its id.
        int id;
        // Each failed lookup breaks out with id left at the id that failed, so the message names
        // only the first of possibly several missing views. For example, if word2 and word10 are
        // both absent, word10 is reported because it is checked first.
        missingId: {
            id = R.id.btnConfirm;
            Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btnSaveFile;
            Button btnSaveFile = ViewBindings.findChildViewById(rootView, id);
            if (btnSaveFile == null) {
                break missingId;
            }

            id = R.id.tvBackupInfo;
            TextView tvBackupInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvBackupInfo == null) {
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
            TableLayout wordsGrid = ViewBindings.findChildViewById(rootView, id);
            if (wordsGrid == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups succeeded; the cast requires the root to be a
            // ScrollView, or it throws ClassCastException.
            return new DialogHardwarePhraseBinding((ScrollView) rootView, btnConfirm, btnSaveFile,
                    tvBackupInfo, tvRecoveryPhrase, tvTimer, word1, word10, word11, word12, word2,
                    word3, word4, word5, word6, word7, word8, word9, wordsGrid);
        }
        // getResourceName converts the numeric id into its package-qualified name for the message,
        // so the error names the view instead of showing a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
