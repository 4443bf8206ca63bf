/*
 * Shows a full-width dialog with one text field, filled from the text passed to getInstance, and
 * sends the whole current text to the host activity after every edit until the done button
 * dismisses it. The starting text travels in the fragment arguments, so it is still there when the
 * system recreates the fragment, while the field's own restored text takes over after recreation.
 */
package com.torvovan.lovetest.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torvovan.lovetest.R;

/**
 * Edits the text of the selected text entity. Every change is handed at once to the host
 * activity, which must implement OnTextLayerCallback; "Done" closes the dialog.
 */
public class TextEditorDialogFragment extends DialogFragment {
    /**
     * Key under which getInstance stores the starting text and onCreateView reads it back.
     */
    private static final String ARG_TEXT = "editor_text";

    public interface OnTextLayerCallback {
        void textChanged(@NonNull String text);
    }

    /**
     * The text goes into the arguments bundle rather than a constructor parameter because the
     * fragment system recreates fragments with the no-argument constructor and hands back only
     * their arguments.
     */
    public static TextEditorDialogFragment getInstance(String initialText) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, initialText);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.text_editor_dialog, container, false);
        EditText editText = view.findViewById(R.id.edit_text_view);
        // Only on first creation: after recreation the EditText restores its own text, and setting
        // the argument again would wipe the user's edits; the cursor is placed after the last
        // character.
        if (savedInstanceState == null) {
            String text = requireArguments().getString(ARG_TEXT, "");
            editText.setText(text);
            editText.setSelection(text.length());
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The host is checked on each change, so a host without the interface, or no
                // activity at all, simply gets no updates.
                if (getActivity() instanceof OnTextLayerCallback) {
                    ((OnTextLayerCallback) getActivity()).textChanged(s.toString());
                }
            }
        });
        view.findViewById(R.id.text_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        editText.requestFocus();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, so its width, wrap-content height and
        // always-visible keyboard are set here rather than in onCreateView.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
