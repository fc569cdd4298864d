/*
 * Builds the coupon list screen. onViewCreated binds the toolbar, list, progress indicator, error
 * view and retry button, then subscribes two view model streams to CouponStateHandler instances on
 * the main scheduler. couponState picks which of the list, progress indicator or error view is
 * shown, and selectionResult feeds kind 1. The handlers read the public view fields and viewModel,
 * so those are bound before the subscriptions start, and both Disposables are released in
 * onDestroyView.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.coupon

import android.os.Bundle
import android.support.v4.media.session.h
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamite.f
import ru.mirilia.mds.R
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponViewModel
import ru.rustore.sdk.reactive.core.ReactiveSchedulers
import ru.rustore.sdk.reactive.observable.Disposable

/**
 * Фрагмент списка купонов.
 */
internal class CouponListFragment : Fragment(R.layout.sdk_pay_coupon_list_layout) {

    private var closeIcon: ImageView? = null
    private var titleView: TextView? = null
    /**
     * Public so CouponStateHandler can change their visibility; all stay null until onViewCreated
     * binds them.
     */
    var couponsList: RecyclerView? = null
    var progressIndicator: View? = null
    var connectionErrorView: View? = null
    private var retryButton: Button? = null
    private var couponStateSubscription: Disposable? = null
    private var selectionResultSubscription: Disposable? = null
    /**
     * Public so CouponStateHandler can hand viewModel.selectCoupon to the adapter.
     */
    val viewModel: CouponViewModel by viewModels()

    override fun onDestroyView() {
        super.onDestroyView()
        // Both handlers write into this view's children, so their streams are released together
        // with the view.
        couponStateSubscription?.dispose()
        selectionResultSubscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        closeIcon = view.findViewById(R.id.toolbar_close_icon)
        titleView = view.findViewById(R.id.toolbar_title)
        couponsList = view.findViewById(R.id.coupons_list)
        progressIndicator = view.findViewById(R.id.coupon_progress_indicator)
        connectionErrorView = view.findViewById(R.id.coupon_connection_error)
        retryButton = view.findViewById(R.id.retry_button)

        // Closing finishes the host activity, not only this fragment.
        closeIcon?.setOnClickListener { requireActivity().finish() }

        retryButton?.setOnClickListener {
            // Only the view model is called here; the error view stays visible until a new
            // couponState value reaches the handler.
            viewModel.loadCoupons()
        }

        titleView?.text = getString(R.string.sdk_pay_coupons_title)

        // Kind 0 sends couponState values to the view-state branch of CouponStateHandler. Both
        // handlers touch views, so they run on the main scheduler.
        couponStateSubscription =
            h.G(
                _COROUTINE.a.t(f.r(viewModel.couponState), ReactiveSchedulers.mainScheduler()),
                null,
                CouponStateHandler(this, 0),
                3,
            )

        // Kind 1 casts its values to CouponSelectionResult, so this stream must stay paired with
        // kind 1 or the handler's cast fails.
        selectionResultSubscription =
            h.G(
                _COROUTINE.a.t(f.r(viewModel.selectionResult), ReactiveSchedulers.mainScheduler()),
                null,
                CouponStateHandler(this, 1),
                3,
            )
    }
}
