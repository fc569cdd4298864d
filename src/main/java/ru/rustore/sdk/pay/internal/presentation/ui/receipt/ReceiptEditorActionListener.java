/*
 * Submits the receipt input when the keyboard's send, done or unspecified action fires, and reads
 * the text just as the click listener's submit branch does.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.receipt;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.z;

import ru.rustore.sdk.pay.internal.presentation.viewmodel.receipt.ReceiptViewModel;

public final class ReceiptEditorActionListener implements TextView.OnEditorActionListener {
    public final ReceiptScreen screen;

    public ReceiptEditorActionListener(ReceiptScreen receiptScreen) {
        this.screen = receiptScreen;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        Editable text;
        // 4, 6 and 0 are the EditorInfo codes for send, done and unspecified; other actions return
        // false so the view's default handling runs.
        if (actionId != 4 && actionId != 6 && actionId != 0) {
            return false;
        }
        ReceiptScreen receiptScreen = this.screen;
        ReceiptViewModel viewModel = (ReceiptViewModel) receiptScreen.viewModel.getValue();
        z inputView = receiptScreen.input;
        viewModel.submit((inputView == null || (text = inputView.getText()) == null) ? null : text.toString());
        // Returning true marks the action as consumed.
        return true;
    }
}
