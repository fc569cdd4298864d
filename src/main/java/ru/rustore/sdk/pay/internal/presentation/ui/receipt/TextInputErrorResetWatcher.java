/*
 * Removes the error look of a TextInputLayout as soon as the user edits the text, by emptying its
 * helper text and restoring a stroke colour given at construction.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.receipt;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputErrorResetWatcher implements TextWatcher {
    public final TextInputLayout inputLayout;
    /**
     * Colour int applied as the box stroke on every text change.
     */
    public final int strokeColor;

    public TextInputErrorResetWatcher(TextInputLayout textInputLayout, int strokeColor) {
        this.inputLayout = textInputLayout;
        this.strokeColor = strokeColor;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Only this callback does any work; the other two TextWatcher callbacks are empty.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        TextInputLayout textInputLayout = this.inputLayout;
        if (textInputLayout != null) {
            textInputLayout.setHelperText("");
        }
        // A null layout makes the callback a no-op.
        if (textInputLayout == null) {
            return;
        }
        textInputLayout.setBoxStrokeColor(this.strokeColor);
    }
}
