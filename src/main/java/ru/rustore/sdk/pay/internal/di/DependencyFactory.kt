/*
 * Builds one SDK object per call. The integer index fixed at construction picks which one, so a
 * single class serves as many `() -> Any` factories. Each branch first reads the `value` of the
 * container members it needs, which may create them on first access, and then hands them to a
 * constructor. The shared container supplies nearly every input. Only the metrics collector, the
 * metrics tracker and the install-identifier component are created here directly. Index 13 also
 * sets a process-wide field under a class lock, so that branch can succeed only once while the
 * field stays set.
 */
package ru.rustore.sdk.pay.internal.di

import android.os.Build

import kotlin.jvm.internal.Lambda

import ru.rustore.sdk.pay.internal.network.ssl.CompositeX509TrustManager
import ru.rustore.sdk.pay.internal.network.ssl.CompositeX509TrustManagerApi24
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsTracker

/**
 * Creates the dependency selected by [index] from the lazily resolved parts of [container].
 */
class DependencyFactory(
    @JvmField val container: DependencyContainer,
    @JvmField val index: Int,
) : Lambda<Any>(0), () -> Any {

    /**
     * Each call constructs a fresh object and nothing is cached here, so two invokes on the same
     * factory give two instances unless the caller keeps the first. Any index outside 0 to 28,
     * such as 29 or -1, falls to the last branch and yields a UserSecurityChecker.
     */
    override fun invoke(): Any = when (index) {
        0 -> {
            // The four values are read in this order before the constructor runs, so any lazy
            // creation of these interactors happens product first, then purchase, payment and
            // user.
            val productInteractor = container.productInteractor.value
            val purchaseInteractor = container.purchaseInteractor.value
            val paymentInteractor = container.paymentInteractor.value
            val userInteractor = container.userInteractor.value
            ru.rustore.sdk.pay.PayClient(productInteractor, purchaseInteractor, paymentInteractor, userInteractor)
        }
        1 -> {
            val sessionStorage = container.sessionStorage.value
            val authorizedSessionStorage = container.authorizedSessionStorage.value
            val authorizedSessionDataSource = container.authorizedSessionDataSource.value
            val anonymousSessionDataSource = container.anonymousSessionDataSource.value
            val anonymousSessionStorage = container.anonymousSessionStorage.value
            val webSessionStorage = container.webSessionStorage.value
            // Arguments follow the constructor's positional order, which differs from the order of
            // the reads above: authorizedSessionStorage goes first and sessionStorage fourth.
            // Reordering the reads changes only creation order, while reordering these arguments
            // changes which value each parameter receives.
            ru.rustore.sdk.pay.internal.network.session.SessionProvider(
                authorizedSessionStorage,
                anonymousSessionDataSource,
                authorizedSessionDataSource,
                sessionStorage,
                anonymousSessionStorage,
                webSessionStorage,
            )
        }
        2 -> {
            val webSessionDataSource = container.webSessionDataSource.value
            val sessionProvider = container.sessionProvider.value
            ru.rustore.sdk.pay.internal.network.session.web.WebSessionProvider(webSessionDataSource, sessionProvider)
        }
        3 -> {
            val trustManagers = container.trustManagers.value
            // On API level 24 or higher the Api24 variant wraps the trust managers; on 23 or lower
            // the base CompositeX509TrustManager wraps the same value.
            if (Build.VERSION.SDK_INT >= 24) {
                CompositeX509TrustManagerApi24(trustManagers)
            } else {
                CompositeX509TrustManager(trustManagers)
            }
        }
        4 -> {
            val bankDataSource = container.bankDataSource.value
            // The collector is built right here rather than taken from the container, so each
            // BankRepository made by this branch gets its own new MetricsAsyncCollector.
            val metricsCollector = ru.rustore.sdk.metrics.internal.MetricsAsyncCollector()
            ru.rustore.sdk.pay.internal.bank.data.BankRepository(bankDataSource, metricsCollector)
        }
        5 -> {
            val uiResourceMapper = container.uiResourceMapper.value
            // context is a plain property rather than a `value` read, so reading it triggers no
            // creation.
            val context = container.context
            ru.rustore.sdk.pay.internal.presentation.mapper.UiStateMapper(uiResourceMapper, context)
        }
        6 -> {
            val analyticsEventFactory = container.analyticsEventFactory.value
            val analyticsSender = container.analyticsSender.value
            AnalyticsTracker(analyticsEventFactory, analyticsSender)
        }
        7 -> {
            val couponMapper = container.couponMapper.value
            val paymentMethodResponseMapper = container.paymentMethodResponseMapper.value
            val logger = container.logger.value
            ru.rustore.sdk.pay.internal.payment.extras.data.PaymentExtrasDataSource(
                couponMapper,
                paymentMethodResponseMapper,
                logger,
            )
        }
        8 -> {
            val subscriptionDataSource = container.subscriptionDataSource.value
            val subscriptionMapper = container.subscriptionMapper.value
            val logger = container.logger.value
            ru.rustore.sdk.pay.internal.purchase.subscription.data.SubscriptionRepository(
                subscriptionDataSource,
                subscriptionMapper,
                logger,
            )
        }
        9 -> {
            val themeStore = container.themeStore.value
            ru.rustore.sdk.pay.internal.theme.ThemeRepository(themeStore)
        }
        10 -> {
            val productPurchaseRepository = container.productPurchaseRepository.value
            ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchaseUseCase(productPurchaseRepository)
        }
        11 -> {
            val navigator = container.navigator.value
            ru.rustore.sdk.pay.internal.presentation.navigation.router.PaymentScreenRouter(navigator)
        }
        12 -> {
            // Resolved only so that it is created before the tracker.
            container.applicationPurchaseDataSource.value
            ru.rustore.sdk.metrics.internal.MetricsTracker()
        }
        13 -> {
            // The context is the only container input for this branch; everything else comes from
            // the identifier component built under the lock below.
            val context = container.context
            // The identifier component is a process-wide singleton and may be created only once.
            val identifierComponent = synchronized(
                ru.rustore.sdk.install.identifier.internal.di.InstallIdentifierComponent::class.java
            ) {
                // If n_2 already holds a value, from an earlier run of this branch or elsewhere,
                // the call throws InstallIdentifierAlreadyInitializedException instead of
                // returning an InstallIdDataSource. Because the check and the assignment share one
                // lock, two threads entering at once cannot both pass; the second one throws.
                if (com.google.android.material.shape.l.n_2 != null) {
                    throw ru.rustore.sdk.install.identifier.model.InstallIdentifierAlreadyInitializedException()
                }
                // The new component is stored in n_2 before leaving the lock, so any later run
                // sees the field set.
                val created = com.google.android.material.shape.l(context, 2)
                com.google.android.material.shape.l.n_2 = created
                created
            }
            val installIdentifierProvider =
                (identifierComponent.b as kotlin.m<*>).value as ru.rustore.sdk.install.identifier.InstallIdentifierProvider
            ru.rustore.sdk.pay.internal.purchase.product.data.InstallIdDataSource(installIdentifierProvider)
        }
        14 -> {
            val paymentExtrasStorage = container.paymentExtrasStorage.value
            val paymentExtrasDataSource = container.paymentExtrasDataSource.value
            ru.rustore.sdk.pay.internal.payment.extras.data.PaymentExtrasRepository(
                paymentExtrasStorage,
                paymentExtrasDataSource,
            )
        }
        15 -> {
            val productDataSource = container.productDataSource.value
            val productMapper = container.productMapper.value
            ru.rustore.sdk.pay.internal.product.data.ProductRepository(productDataSource, productMapper)
        }
        16 -> {
            val logger = container.logger.value
            ru.rustore.sdk.pay.internal.purchase.type.data.PurchaseTypeDataSource(logger)
        }
        17 -> {
            val couponRepository = container.couponRepository.value
            val couponStorage = container.couponStorage.value
            ru.rustore.sdk.pay.internal.coupon.domain.usecase.CouponUseCase(couponRepository, couponStorage)
        }
        18 -> {
            val activePurchaseDataSource = container.activePurchaseDataSource.value
            ru.rustore.sdk.pay.internal.purchase.active.data.ActivePurchaseRepository(activePurchaseDataSource)
        }
        19 -> {
            val context = container.context
            ru.rustore.sdk.pay.internal.app.data.AppInfoDataSource(context)
        }
        20 -> {
            val paymentTypeRepository = container.paymentTypeRepository.value
            val urlRepository = container.urlRepository.value
            val themeRepository = container.themeRepository.value
            val navigationHolder = container.navigationHolder.value
            // The four inputs are read and passed in the same order, unlike the session and card
            // branches.
            ru.rustore.sdk.pay.internal.RuStorePayInternal(
                paymentTypeRepository,
                urlRepository,
                themeRepository,
                navigationHolder,
            )
        }
        21 -> {
            val connectionInfoProvider = container.connectionInfoProvider.value
            val deviceIdProvider = container.deviceIdProvider.value
            ru.rustore.sdk.pay.internal.payment.data.PaymentRequestFactory(connectionInfoProvider, deviceIdProvider)
        }
        22 -> {
            val paymentRepository = container.paymentRepository.value
            val cardRepository = container.cardRepository.value
            val cardStorage = container.cardStorage.value
            val activePurchaseMapper = container.activePurchaseMapper.value
            val themeRepository = container.themeRepository.value
            val logger = container.logger.value
            // logger is read last but passed first, because the arguments follow the constructor's
            // parameters and not the reads above.
            ru.rustore.sdk.pay.internal.payment.method.card.domain.CardPaymentProvider(
                logger,
                paymentRepository,
                cardStorage,
                cardRepository,
                activePurchaseMapper,
                themeRepository,
            )
        }
        23 -> {
            val activePurchaseRepository = container.activePurchaseRepository.value
            ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchasesUseCase(activePurchaseRepository)
        }
        24 -> {
            // Resolved only so that they are created before the repository.
            container.sessionProvider.value
            container.userDataSource.value
            // UserRepository takes no arguments, so the two reads above matter only for creation
            // order and their results are discarded.
            ru.rustore.sdk.pay.internal.user.data.UserRepository()
        }
        25 -> {
            val payInternal = container.payInternal.value
            ru.rustore.sdk.pay.PaymentInteractor(payInternal)
        }
        26 -> {
            val purchaseTypeDataSource = container.purchaseTypeDataSource.value
            val logger = container.logger.value
            ru.rustore.sdk.pay.internal.payment.data.PaymentPurchaseTypeDataSource(purchaseTypeDataSource, logger)
        }
        27 -> {
            val navigator = container.navigator.value
            ru.rustore.sdk.pay.internal.presentation.navigation.router.ResultScreenRouter(navigator)
        }
        28 -> {
            val paymentTypeRepository = container.paymentTypeRepository.value
            ru.rustore.sdk.pay.internal.payment.type.domain.PaymentTypeUseCase(paymentTypeRepository)
        }
        else -> {
            // Resolved only so that they are created before the checker.
            container.userRepository.value
            container.securityDataSource.value
            // Reached for index 29 and for every other unmatched value, including negatives. The
            // two values read just above are discarded in the same way.
            ru.rustore.sdk.pay.internal.UserSecurityChecker()
        }
    }
}
