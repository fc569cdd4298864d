/*
 * Holds the shared dependency container and resets purchase-related state once a purchase result
 * has been handled. clearPurchaseResult reaches the result data source through the interactor and
 * the repository, then clears the stored payment type and marks that no purchase is active.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import ru.rustore.sdk.pay.internal.di.DependencyContainer;
import ru.rustore.sdk.pay.internal.payment.type.data.PaymentTypeRepository;
import ru.rustore.sdk.pay.internal.purchase.active.data.ActivePurchaseRepository;
import ru.rustore.sdk.pay.internal.purchase.active.domain.NoActivePurchase;
import ru.rustore.sdk.pay.internal.purchase.result.data.PurchaseResultDataSource;
import ru.rustore.sdk.pay.internal.purchase.result.data.PurchaseResultRepository;
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResult;
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseResultInteractor;
import ru.rustore.sdk.pay.model.RuStorePaymentException;

public final class PurchaseResultViewModel extends ViewModel {
    public final DependencyContainer diContainer;

    /**
     * Fails fast with RuStorePayClientNotCreated when the container singleton is not set, so a
     * constructed view model never holds a null container.
     */
    public PurchaseResultViewModel() throws RuStorePaymentException.RuStorePayClientNotCreated {
        DependencyContainer dependencyContainer = DependencyContainer.instance;
        if (dependencyContainer == null) {
            throw new RuStorePaymentException.RuStorePayClientNotCreated("To get an instance of the RuStorePayClient, you must first initialize it", null, 2, null);
        }
        this.diContainer = dependencyContainer;
    }

    public final void clearPurchaseResult(PurchaseResult result) {
        DependencyContainer container = this.diContainer;
        PurchaseResultInteractor interactor = (PurchaseResultInteractor) container.purchaseResultInteractor.getValue();
        PurchaseResultRepository repository = interactor.repository;
        PurchaseResultDataSource dataSource = repository.dataSource;
        // Hands the given result to the data source's results through b.
        dataSource.results.b(result);
        ((PaymentTypeRepository) container.paymentTypeRepository.getValue()).dataSource.paymentType = null;
        ActivePurchaseRepository activePurchaseRepository = (ActivePurchaseRepository) container.activePurchaseRepository.getValue();
        // NoActivePurchase.INSTANCE is stored instead of null, so readers of activePurchase see an
        // explicit empty state.
        activePurchaseRepository.activePurchase = NoActivePurchase.INSTANCE;
    }
}
