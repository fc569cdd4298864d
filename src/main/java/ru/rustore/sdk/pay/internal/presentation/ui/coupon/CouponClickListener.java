/*
 * Handles two clicks on the coupon list screen, chosen by kind. Kind 0 may log a return-back
 * analytics event and then acts on the fragment manager supplied by the coupon router. Any other
 * kind retries coupon loading after an error. Both branches read the CouponViewModel from the
 * owning CouponListFragment, so the listener must be attached with the kind that matches its
 * button.
 */
package ru.rustore.sdk.pay.internal.presentation.ui.coupon;

import android.view.View;

import androidx.fragment.app.l0;
import androidx.fragment.app.n0;

import kotlin.collections.builders.f;

import ru.rustore.sdk.pay.internal.di.DependencyContainer;
import ru.rustore.sdk.pay.internal.presentation.analytics.InvoiceAnalyticsInfo;
import ru.rustore.sdk.pay.internal.presentation.analytics.PaymentSheetAnalytics;
import ru.rustore.sdk.pay.internal.presentation.navigation.router.CouponRouter;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponErrorState;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponLoadingState;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponViewModel;
import ru.rustore.sdk.pay.internal.presentation.viewmodel.coupon.CouponViewState;

public final class CouponClickListener implements View.OnClickListener {

    /**
     * 0 for the back action; any other value for retry.
     */
    public final int kind;

    public final CouponListFragment owner;

    public CouponClickListener(CouponListFragment couponListFragment, int i2) {
        kind = i2;
        this.owner = couponListFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CouponViewModel parent = (CouponViewModel) owner.viewModel.getValue();
                InvoiceAnalyticsInfo analyticsInfo = parent.analyticsInfo;
                DependencyContainer dependencyContainer = parent.dependencies;
                // The analytics event is sent only when invoice analytics info exists; the
                // fragment-manager step below runs either way.
                if (analyticsInfo != null) {
                    PaymentSheetAnalytics analytics = (PaymentSheetAnalytics) dependencyContainer.couponAnalytics.getValue();
                    f properties = new f();
                    // The base parameters go in first, so rustore_payment and invoiceId overwrite
                    // any keys of the same name from them.
                    properties.putAll(analytics.baseParams.toMap());
                    properties.put("rustore_payment", analyticsInfo.payment.value);
                    properties.put("invoiceId", analyticsInfo.invoiceId.getValue());
                    f builtProperties = properties.c();
                    analytics.publisher.publish("PaymentSdkSheetReturnBack", builtProperties);
                }
                n0 fragmentManager = ((CouponRouter) dependencyContainer.couponRouter.getValue()).managerProvider.get();
                // The provider may return no fragment manager, in which case the click does
                // nothing more.
                if (fragmentManager != null) {
                    fragmentManager.x(new l0(fragmentManager, -1, 0), false);
                }
                break;
            }
            default: {
                CouponViewModel parent2 = (CouponViewModel) owner.viewModel.getValue();
                CouponViewState state = (CouponViewState) parent2.viewState.current;
                // Retry loading with the arguments kept in the error state
                if (state instanceof CouponErrorState) {
                    // The state is set to loading before loadCoupons so the screen leaves the
                    // error state at once; clicks while the view model is in any other state are
                    // ignored.
                    parent2.viewState.update(CouponLoadingState.INSTANCE);
                    CouponErrorState errorState = (CouponErrorState) state;
                    parent2.loadCoupons(errorState.invoiceId, errorState.price, errorState.selectedCoupon);
                }
                break;
            }
        }
    }
}
