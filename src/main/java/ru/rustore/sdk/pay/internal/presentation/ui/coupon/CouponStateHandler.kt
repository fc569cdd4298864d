/*
 * Renders coupon screen updates into CouponListFragment's views and is used as the one-argument
 * callback of each subscription. With kind 0 it casts each value to CouponViewState. For loading,
 * error and loaded states it makes one of the progress indicator, error view or list visible, and
 * for a loaded state it also rebuilds the list's adapter and decoration. Any other kind casts to
 * CouponSelectionResult and passes the list with a localized string to b.a. Views are reached
 * through the fragment's nullable fields, so a view that is not bound is skipped.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.coupon

import android.content.res.Configuration
import android.view.View
import ru.mirilia.mds.R
import ru.rustore.sdk.pay.internal.presentation.ui.bank.CouponAdapter
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponIdleState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponListLoadedState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponLoadingState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponConnectionErrorState
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponSelectionError
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponSelectionConnectionError
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponSelectionResult
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponViewState

/**
 * Обработчик состояний списка купонов.
 * При kind == 0 обрабатывается [CouponViewState], иначе - [CouponSelectionResult].
 * [CouponIdleState] - состояние ожидания, ничего не отображается.
 * [CouponListLoadedState] - список купонов загружен.
 * [CouponLoadingState] - идёт загрузка списка купонов.
 * [CouponConnectionErrorState] - ошибка соединения при загрузке списка купонов.
 * [CouponSelectionResult] - ошибка выбора купона.
 */
internal class CouponStateHandler(
    private val fragment: CouponListFragment,
    private val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * p1 must match kind: a value of the other type throws ClassCastException at the cast below.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val state = p1 as CouponViewState
                when (state) {
                    is CouponIdleState -> {
                        // Nothing to render while idle.
                    }

                    is CouponListLoadedState -> {
                        // Loaded, loading and error states each set all three views, so two of
                        // them are never left visible together.
                        fragment.progressIndicator?.visibility = View.GONE
                        fragment.connectionErrorView?.visibility = View.GONE
                        fragment.couponsList?.also {
                            it.visibility = View.VISIBLE
                            // A new adapter replaces the old one on every loaded state, with the
                            // view model's selectCoupon passed as its selectCoupon argument.
                            it.adapter =
                                CouponAdapter(
                                    coupons = state.coupons,
                                    selectCoupon = fragment.viewModel::selectCoupon,
                                )
                            // The decoration of an earlier loaded state is dropped first, so
                            // offsets do not add up.
                            if (it.itemDecorationCount > 0) it.removeItemDecorationAt(0)
                            val couponListDecoration = CouponItemDecoration(fragment.requireContext())
                            // In landscape one new CouponItemDecoration is added after the removal
                            // above. In portrait nothing is added, so the list ends with no
                            // decoration from this handler.
                            if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                it.addItemDecoration(couponListDecoration)
                            } else {
                                it.removeItemDecoration(couponListDecoration)
                            }
                        }
                    }

                    is CouponLoadingState -> {
                        fragment.progressIndicator?.visibility = View.VISIBLE
                        fragment.couponsList?.visibility = View.GONE
                        fragment.connectionErrorView?.visibility = View.GONE
                    }

                    is CouponConnectionErrorState -> {
                        // The last adapter stays attached while hidden; a later loaded state
                        // replaces it.
                        fragment.progressIndicator?.visibility = View.GONE
                        fragment.couponsList?.visibility = View.GONE
                        fragment.connectionErrorView?.visibility = View.VISIBLE
                    }
                }
            }

            else -> {
                val result = p1 as CouponSelectionResult
                // Nothing is passed on when couponsList is not bound.
                fragment.couponsList?.also {
                    // The when is an expression without else, so it must cover every
                    // CouponSelectionResult type; each of the two shown gets its own string
                    // resource.
                    org.chromium.support_lib_boundary.util.b.a(
                        it,
                        when (result) {
                            is CouponSelectionError -> fragment.getString(R.string.sdk_pay_coupon_selection_error)
                            is CouponSelectionConnectionError -> fragment.getString(R.string.sdk_pay_coupon_selection_connection_error)
                        },
                    )
                }
            }
        }
        // Every kind returns Unit, since the handler works only through side effects on the views.
        return Unit
    }
}
