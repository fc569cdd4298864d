/*
 * Turns a click on the receipt screen into one of three actions, chosen by the action code given
 * at construction. Each action reads the ReceiptViewModel through the screen's viewModel holder.
 * Code 0 submits the current input text, code 1 moves a filled state back to an input state, and
 * any other code calls i0 on the navigation host's bottom sheet.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.receipt;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.z;

import com.google.android.material.bottomsheet.j;

import ru.rustore.sdk.pay.internal.presentation.viewmodel.receipt.ReceiptFilledState;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.receipt.ReceiptInputState;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.receipt.ReceiptViewModel;

public final class ReceiptClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, or any other value for the default branch.
     */
    public final int action;
    public final ReceiptScreen screen;

    public ReceiptClickListener(ReceiptScreen receiptScreen, int action) {
        this.action = action;
        this.screen = receiptScreen;
    }

    @Override
    public final void onClick(View view) {
        Editable text;
        switch (this.action) {
            case 0:
                ReceiptScreen receiptScreen = this.screen;
                ReceiptViewModel viewModel = (ReceiptViewModel) receiptScreen.viewModel.getValue();
                z inputView = receiptScreen.input;
                // Passes null when the input view is absent or its text is null, so submit must
                // accept a null value.
                viewModel.submit((inputView == null || (text = inputView.getText()) == null) ? null : text.toString());
                return;
            case 1:
                ReceiptViewModel receiptViewModel = (ReceiptViewModel) this.screen.viewModel.getValue();
                Object currentState = receiptViewModel.state.d;
                // Only a ReceiptFilledState is acted on; any other current state makes the click
                // do nothing.
                ReceiptFilledState filledState = currentState instanceof ReceiptFilledState ? (ReceiptFilledState) currentState : null;
                if (filledState != null) {
                    // Keeps the entered input and passes null as the second field of the new
                    // ReceiptInputState.
                    receiptViewModel.state.e(new ReceiptInputState(filledState.input, null));
                    return;
                }
                return;
            default:
                j bottomSheet = ((ReceiptViewModel) this.screen.viewModel.getValue()).navigation.host.bottomSheet;
                // With no bottom sheet attached, the click has no effect.
                if (bottomSheet != null) {
                    bottomSheet.i0();
                    return;
                }
                return;
        }
    }
}
