/*
 * Holds one inflated coupon row, the sdk_pay_coupon_item layout, together with the listener passed
 * in and the views a binder fills in: the item root, the nominal, description and interval texts,
 * and the selected-check image, all looked up once in the constructor.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.coupon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.g;

import ru.mirilia.mds.R;
import ru.rustore.sdk.imaging.internal.ImagingUtils;

public final class CouponViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept for the code that binds this holder; nothing in the holder itself uses it.
     */
    public final g listener;

    public final View couponItem;

    public final TextView nominalView;

    public final TextView descriptionView;

    public final TextView intervalView;

    public final ImageView checkView;

    public CouponViewHolder(ViewGroup viewGroup, g listener) {
        // The layout is inflated with the parent group through ImagingUtils.inflateView before any
        // lookup, because the findViewById calls below depend on itemView.
        super(ImagingUtils.inflateView(viewGroup, R.layout.sdk_pay_coupon_item));
        this.listener = listener;
        this.couponItem = this.itemView.findViewById(R.id.coupon_item);
        this.nominalView = this.itemView.findViewById(R.id.coupon_item_nominal);
        this.descriptionView = this.itemView.findViewById(R.id.coupon_item_description);
        this.intervalView = this.itemView.findViewById(R.id.coupon_item_interval);
        this.checkView = this.itemView.findViewById(R.id.coupon_selected_check);
    }
}
