/*
 * Gathers the payment SDK's internal collaborators into one holder: purchase and product
 * repositories, the active-purchase interactor, purchase results, operation ids, user and scoring
 * data, theme, navigation, analytics and logging. Each of the eleven public final fields is set
 * once in the constructor and never reassigned, so any code holding the component sees the same
 * instances for its whole lifetime. The class has no behaviour of its own; callers read the fields
 * directly.
 */
package ru.rustore.sdk.pay.internal;

import androidx.annotation.NonNull;

import ru.rustore.sdk.pay.internal.logging.PayLogger;
import ru.rustore.sdk.pay.internal.payment.operationid.domain.OperationIdRepository;
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsTracker;
import ru.rustore.sdk.pay.internal.presentation.navigation.Navigator;
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseInteractor;
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseRepository;
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseSource;
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseStore;
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductRepository;
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductSource;
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResultRepository;
import ru.rustore.sdk.pay.internal.security.data.ScoringHolder;
import ru.rustore.sdk.pay.internal.theme.ThemeRepository;
import ru.rustore.sdk.pay.internal.user.data.UserDataSource;

/**
 * Final and made only of fields, so its set of dependencies is fixed at construction; adding one
 * means adding a field, a constructor parameter and an assignment together.
 */
public final class PayComponent {
    @NonNull
    public final PurchaseRepository purchaseRepository;

    @NonNull
    public final ProductRepository productRepository;

    @NonNull
    public final ActivePurchaseInteractor activePurchase;

    @NonNull
    public final PurchaseResultRepository purchaseResult;

    @NonNull
    public final OperationIdRepository operationId;

    @NonNull
    public final UserDataSource userDataSource;

    @NonNull
    public final ScoringHolder securityDataSource;

    @NonNull
    public final ThemeRepository themeRepository;

    @NonNull
    public final Navigator navigation;

    @NonNull
    public final AnalyticsTracker analytics;

    @NonNull
    public final PayLogger logging;

    public PayComponent(
            @NonNull PurchaseSource purchaseSource,
            @NonNull PurchaseRepository purchaseRepository,
            @NonNull PurchaseStore purchaseStore,
            @NonNull ProductRepository productRepository,
            @NonNull ProductSource productSource,
            @NonNull ActivePurchaseInteractor activePurchase,
            @NonNull PurchaseResultRepository purchaseResult,
            @NonNull OperationIdRepository operationId,
            @NonNull UserDataSource userDataSource,
            @NonNull ScoringHolder securityDataSource,
            @NonNull ThemeRepository themeRepository,
            @NonNull Navigator navigation,
            @NonNull AnalyticsTracker analytics,
            @NonNull PayLogger logging
    ) {
        this.purchaseRepository = purchaseRepository;
        this.productRepository = productRepository;
        this.activePurchase = activePurchase;
        this.purchaseResult = purchaseResult;
        this.operationId = operationId;
        this.userDataSource = userDataSource;
        this.securityDataSource = securityDataSource;
        this.themeRepository = themeRepository;
        this.navigation = navigation;
        this.analytics = analytics;
        this.logging = logging;
    }
}
