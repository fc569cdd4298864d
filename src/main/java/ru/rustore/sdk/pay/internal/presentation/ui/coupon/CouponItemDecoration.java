/*
 * Adds spacing around coupon items in a RecyclerView. Every item gets a full spacer below it. The
 * item whose index is 0 gets half a spacer on its right, and every other item gets half a spacer
 * on its left, which keeps neighbouring items apart.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.coupon;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l2;
import androidx.recyclerview.widget.q2;

import ru.mirilia.mds.R;

public final class CouponItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Pixel size of the sdk_pay_spacer_xs dimension, read once from the context's resources.
     */
    public final int spacing;

    public CouponItemDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelOffset(R.dimen.sdk_pay_spacer_xs);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int holderIndex;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Stays 0 when the layout params are not an l2, so such a view is treated as the first
        // item.
        int index = 0;
        l2 params = layoutParams instanceof l2 ? (l2)layoutParams : null;
        if (params != null) {
            q2 viewHolder = params.e;
            if (viewHolder == null) {
                // A missing holder gives -1, which takes the left-offset branch.
                holderIndex = -1;
            }
            else {
                holderIndex = viewHolder.e;
            }
            index = holderIndex;
        }
        rect.bottom = this.spacing;
        if (index == 0) {
            // Halving uses integer division, so a spacing of 9 px gives 4 px on each side.
            rect.right = this.spacing / 2;
        }
        else {
            rect.left = this.spacing / 2;
        }
    }
}
