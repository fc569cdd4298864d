/*
 * Loads the bank apps for the bank screen as soon as the view model is created, and reports
 * purchase errors to the router. The constructor takes its collaborators from the dependency
 * container, seeds a state subject with loading, and subscribes a one-shot request chain whose
 * success and error handlers both receive this view model. The observer is kept in disposables and
 * disposed in onCleared. Error reporting reads the active purchase and the cached purchase from
 * the shared interactors at the time of the call.
 */
package ru.rustore.sdk.pay.internal.presentation.viewmodel.bank;

import androidx.concurrent.futures.n;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.internal.ads.ft0;
import com.google.firebase.crashlytics.internal.common.j;

import java.util.ArrayList;

import kotlin.m;

import ru.rustore.sdk.pay.internal.bank.data.BankAppsRequestType;
import ru.rustore.sdk.pay.internal.bank.data.BankConnectionSource;
import ru.rustore.sdk.pay.internal.bank.data.BankMetricsSource;
import ru.rustore.sdk.pay.internal.bank.data.BankNetworkMetricsSource;
import ru.rustore.sdk.pay.internal.bank.domain.BankDomainSource;
import ru.rustore.sdk.pay.internal.bank.domain.BankRepository;
import ru.rustore.sdk.pay.internal.di.DependencyContainer;
import ru.rustore.sdk.pay.internal.logging.PayLogger;
import ru.rustore.sdk.pay.internal.network.connection.NetworkConnection;
import ru.rustore.sdk.pay.internal.payment.method.sbp.domain.SbpInteractor;
import ru.rustore.sdk.pay.internal.payment.type.domain.PaymentTypeStore;
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsMapper;
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsProductType;
import ru.rustore.sdk.pay.internal.presentation.analytics.PaymentProcessAnalytics;
import ru.rustore.sdk.pay.internal.presentation.navigation.router.Router;
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseInteractor;
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseState;
import ru.rustore.sdk.pay.internal.purchase.application.domain.PurchaseInteractor;
import ru.rustore.sdk.pay.internal.purchase.application.domain.PurchaseIsGameInteractor;
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductInteractor;
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductStore;
import ru.rustore.sdk.pay.internal.purchase.product.domain.PurchaseResultState;
import ru.rustore.sdk.pay.internal.purchase.result.domain.PurchaseErrorResult;
import ru.rustore.sdk.pay.model.InvoiceId;
import ru.rustore.sdk.pay.model.OrderId;
import ru.rustore.sdk.pay.model.ProductId;
import ru.rustore.sdk.pay.model.ProductType;
import ru.rustore.sdk.pay.model.PurchaseId;
import ru.rustore.sdk.pay.model.PurchaseType;
import ru.rustore.sdk.pay.model.Quantity;
import ru.rustore.sdk.pay.model.RuStorePaymentException;
import ru.rustore.sdk.reactive.core.Disposable;
import ru.rustore.sdk.reactive.core.ReactiveSchedulers;
import ru.rustore.sdk.reactive.core.Scheduler;
import ru.rustore.sdk.reactive.observable.CallbackObserver;
import ru.rustore.sdk.reactive.single.SingleFromValue;
import ru.rustore.sdk.reactive.single.SingleSchedulerOperator;
import ru.rustore.sdk.reactive.single.SingleTransformOperator;

public final class BankAppsViewModel extends ViewModel {
    public final ActivePurchaseInteractor activePurchaseState;
    /**
     * Purchase id passed in by the caller; sendPurchaseResult uses the id of the cached purchase
     * instead.
     */
    public final PurchaseId purchaseId;
    public final PayLogger logger;
    public final BankDomainSource bankInteractor;
    public final SbpInteractor sbpInteractor;
    public final PaymentTypeStore paymentTypeStore;
    public final ProductInteractor productInteractor;
    public final ProductStore productStore;
    public final PaymentProcessAnalytics analytics;
    public final Router router;
    /**
     * Created with BankStatusObject.loading; stateHolder is built around this same object.
     */
    public final ft0 bankAppsSubject;
    public final j stateHolder;
    /**
     * Subscriptions made in the constructor, each disposed in onCleared; a new subscription must
     * be added here to be disposed too.
     */
    public final ArrayList disposables;

    public BankAppsViewModel(PurchaseId purchaseId) {
        DependencyContainer dependencyContainer = DependencyContainer.instance;
        // Construction fails with RuStorePayClientNotCreated before any field is set if the
        // container is missing.
        if (dependencyContainer == null) {
            throw new RuStorePaymentException.RuStorePayClientNotCreated("To get an instance of the RuStorePayClient, you must first initialize it", null, 2, null);
        }
        this.purchaseId = purchaseId;
        BankRepository bankRepository = (BankRepository) dependencyContainer.bankRepository.getValue();
        this.activePurchaseState = (ActivePurchaseInteractor) dependencyContainer.activePurchaseInteractor.getValue();
        PurchaseIsGameInteractor purchaseIsGameInteractor = (PurchaseIsGameInteractor) dependencyContainer.purchaseIsGameInteractor.getValue();
        this.productInteractor = (ProductInteractor) dependencyContainer.productInteractor.getValue();
        this.bankInteractor = (BankDomainSource) dependencyContainer.bankSource.getValue();
        this.sbpInteractor = (SbpInteractor) dependencyContainer.sbpInteractor.getValue();
        PurchaseInteractor purchaseInteractor = (PurchaseInteractor) dependencyContainer.purchaseInteractor.getValue();
        this.productStore = (ProductStore) dependencyContainer.productStore.getValue();
        this.router = (Router) dependencyContainer.bankRouter.getValue();
        this.paymentTypeStore = (PaymentTypeStore) dependencyContainer.sbpPaymentTypeStore.getValue();
        this.analytics = (PaymentProcessAnalytics) dependencyContainer.paymentProcessAnalytics.getValue();
        this.logger = (PayLogger) dependencyContainer.purchaseLogger.getValue();
        // The state starts as loading before the request chain below is subscribed.
        ft0 bankAppsSubject = new ft0(BankStatusObject.loading);
        this.bankAppsSubject = bankAppsSubject;
        this.stateHolder = new j(bankAppsSubject);
        ArrayList arrayList = new ArrayList();
        this.disposables = arrayList;
        // Walks from the repository down to the connection; the network and metrics sources passed
        // on the way are reused as mappers later in the chain.
        BankMetricsSource bankMetricsSource = bankRepository.source;
        BankNetworkMetricsSource bankNetworkMetricsSource = bankMetricsSource.source;
        BankConnectionSource bankConnectionSource = bankNetworkMetricsSource.networkSource;
        // The chain starts from one fixed value, the bank-apps request type.
        SingleFromValue requestSingle = new SingleFromValue(BankAppsRequestType.INSTANCE);
        m holder = ReactiveSchedulers.holder;
        Scheduler subscribeScheduler = ReactiveSchedulers.backgroundScheduler();
        // Wraps the source with the background scheduler in mode 1, while the wrapper before
        // subscribe uses the main scheduler in mode 0.
        SingleSchedulerOperator subscribedSingle = new SingleSchedulerOperator(requestSingle, subscribeScheduler, 1);
        // Function reference to the connection's createRequest, which takes the request type and
        // returns a Single; only this step uses transform mode 0.
        androidx.room.g createRequest = new androidx.room.g(1, bankConnectionSource.connection, NetworkConnection.class, "createRequest", "createRequest(Lru/rustore/sdk/pay/internal/network/connection/RequestType;)Lru/rustore/sdk/reactive/single/Single;", 0, 2);
        SingleTransformOperator flatMapSingle = new SingleTransformOperator(subscribedSingle, createRequest, 0);
        n networkMapper = new n(5, bankNetworkMetricsSource);
        // The network metrics source and then the metrics source each map the response in turn,
        // both in transform mode 1, so the metrics layer receives what the network layer returns.
        SingleTransformOperator mapSingle = new SingleTransformOperator(flatMapSingle, networkMapper, 1);
        n metricsMapper = new n(6, bankMetricsSource);
        SingleTransformOperator resultSingle = new SingleTransformOperator(mapSingle, metricsMapper, 1);
        Scheduler observeScheduler = ReactiveSchedulers.mainScheduler();
        SingleSchedulerOperator observedSingle = new SingleSchedulerOperator(resultSingle, observeScheduler, 0);
        // Handler kind 0 receives the success value and kind 1 the error.
        BankAppsResultHandler onSuccess = new BankAppsResultHandler(this, 0);
        BankAppsResultHandler onError = new BankAppsResultHandler(this, 1);
        CallbackObserver observer = new CallbackObserver(onSuccess, onError);
        // Subscribing here starts the load at once; the observer is stored so that onCleared can
        // dispose it.
        observedSingle.subscribe(observer);
        arrayList.add(observer);
    }

    /**
     * Returns the analytics product type of the cached purchase, or null when there is no active
     * purchase, no cached purchase or no product type. Example: with an active purchase and a
     * cached purchase whose productType is set, it returns
     * AnalyticsMapper.toAnalyticsProductType(productType); with activePurchase null it returns
     * null without reading the cache.
     */
    public static final AnalyticsProductType resolveAnalyticsType(BankAppsViewModel viewModel) {
        ActivePurchaseState activePurchase = viewModel.activePurchaseState.repository.storage.activePurchase;
        if (activePurchase != null) {
            PurchaseResultState purchase = viewModel.productInteractor.repository.cache.purchase;
            if (purchase != null) {
                ProductType productType = purchase.productType;
                if (productType != null) {
                    return AnalyticsMapper.toAnalyticsProductType(productType);
                }
            }
        } else if (activePurchase != null) {
            okio.c.m();
            return null;
        }
        return null;
    }

    @Override
    public final void onCleared() {
        ArrayList arrayList = disposables;
        // Size is read once before the loop; the constructor is the only place that adds to the
        // list, so the list does not change while it is being disposed.
        int size = arrayList.size();
        int index = 0;
        while (index < size) {
            Object disposable = arrayList.get(index);
            index++;
            ((Disposable) disposable).dispose();
        }
    }

    /**
     * When an active purchase exists, forwards the throwable as an error result. Otherwise it
     * replaces the throwable with RuStorePayInvalidActivePurchase, passes that to the logger's
     * crash reporter and sends it instead, so the original throwable is dropped.
     */
    public final void handleActivePurchaseError(Throwable th) {
        ActivePurchaseState activePurchase = activePurchaseState.repository.storage.activePurchase;
        if (activePurchase != null) {
            sendPurchaseResult(th);
        } else if (activePurchase == null) {
            RuStorePaymentException.RuStorePayInvalidActivePurchase invalidActivePurchase = new RuStorePaymentException.RuStorePayInvalidActivePurchase("Invalid active purchase type on the Bank Apps screen", null, 2, null);
            PayLogger logger = this.logger;
            ru.ok.tracer.lite.crash.report.b.a(logger.crashReporter, invalidActivePurchase);
            sendPurchaseResult(invalidActivePurchase);
        }
    }

    /**
     * Builds a PurchaseErrorResult from the cached purchase and passes it to the router's events
     * through e. With no cached purchase, all eight purchase fields are null and only the
     * throwable is set.
     */
    public final void sendPurchaseResult(Throwable th) {
        PurchaseResultState purchase = productInteractor.repository.cache.purchase;
        PurchaseId purchaseId = purchase != null ? purchase.purchaseId : null;
        InvoiceId invoiceId = purchase != null ? purchase.invoiceId : null;
        OrderId orderId = purchase != null ? purchase.orderId : null;
        Quantity quantity = purchase != null ? purchase.params.getQuantity() : null;
        ProductId productId = purchase != null ? purchase.productId : null;
        PurchaseType purchaseType = purchase != null ? purchase.purchaseType : null;
        ProductType productType = purchase != null ? purchase.productType : null;
        // The primitive flag is boxed so it can be null, like the other fields, when no purchase
        // is cached.
        Boolean flag = purchase != null ? Boolean.valueOf(purchase.flag) : null;
        // The constructor order differs from the read order above: order id, purchase id, product
        // id, invoice id, quantity, purchase type, flag, product type, then the throwable.
        PurchaseErrorResult result = new PurchaseErrorResult(orderId, purchaseId, productId, invoiceId, quantity, purchaseType, flag, productType, th);
        this.router.events.e(result);
    }
}
