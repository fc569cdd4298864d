/*
 * Maps an integer index to the construction of one SDK object, taking each constructor argument
 * from the `value` of the matching DependencyContainer property or from its context. A caller
 * makes one provider per index and calls invoke, which builds a new instance on every call, so any
 * reuse has to be arranged by whoever holds the provider. Several objects in the table feed
 * others: the tracker and event logger take analyticsSource, while AnalyticsSource itself, built
 * at index 20, takes the user, sandbox, active-purchase and app-version sources.
 */
package ru.rustore.sdk.pay.internal.di

import android.content.Context

import com.google.android.gms.ads.internal.util.f0

import kotlin.jvm.internal.Lambda

import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsEventLogger
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsReporter
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsSource
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsTracker

// Builds one dependency of the container, chosen by index.
internal class DependencyProvider(
    private val container: DependencyContainer,
    private val index: Int
) : Lambda<Any>(0), Function0<Any> {

    /**
     * Only indexes 0 to 28 have their own branch; 29, 100 or -1 all fall to else and yield a
     * PurchaseStateMapper, so a wrong index never throws but silently builds that mapper. The
     * result is typed Any, so checking its type is left to the code that uses it.
     */
    override fun invoke(): Any =
        when (this.index) {
            // Reads container.context directly instead of going through let, and creates a new
            // MetricsClient on every call rather than taking one from the container.
            0 -> ru.rustore.sdk.pay.internal.network.session.anonymous.AnonymousSession(
                ru.rustore.sdk.metrics.internal.MetricsClient(),
                container.context
            )
            // let only gives the container the short name it; arguments are read in written order,
            // so any work done while reading a value happens in that order.
            1 -> container.let {
                ru.rustore.sdk.pay.internal.payment.operationid.domain.OperationIdInteractor(
                        it.operationIdDataSource.value
                    )
            }
            2 -> container.let { ru.rustore.sdk.pay.internal.presentation.navigation.router.MainRouter(it.navigator.value) }
            3 -> container.let {
                // Both sources are resolved, the repository itself takes no arguments.
                it.applicationDataSource.value
                it.applicationLocalSource.value
                ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationRepository()
            }
            4 -> container.let {
                // Shares sandboxRepository, analyticsMapper, userDataSource and context with the
                // reporter at index 23, but takes the assembled analyticsSource rather than the
                // parts it is built from.
                AnalyticsTracker(
                        it.analyticsSource.value,
                        it.sandboxRepository.value,
                        it.analyticsMapper.value,
                        it.userDataSource.value,
                        it.context
                    )
            }
            5 -> container.let {
                ru.rustore.sdk.pay.internal.receipt.data.ReceiptSource(
                        it.connectionProvider.value,
                        it.scoringSource.value
                    )
            }
            6 -> container.let {
                ru.rustore.sdk.pay.internal.network.session.web.WebSessionProvider(
                        it.logger.value
                    )
            }
            7 -> container.let {
                // session is bound by name, so reordering AppRepository's parameters would not
                // change what it receives; the same holds for every branch here that uses named
                // arguments.
                ru.rustore.sdk.pay.internal.app.data.AppRepository(
                        session = it.anonymousSession.value
                    )
            }
            8 -> container.let { ru.rustore.sdk.pay.internal.payment.type.domain.PaymentTypeInteractor(it.paymentTypeDataSource.value) }
            9 -> container.let {
                ru.rustore.sdk.pay.internal.coupon.data.datasource.CouponDataSource(
                        it.couponNetworkSource.value,
                        it.couponListDeserializer.value,
                        it.couponItemDeserializer.value
                    )
            }
            10 -> container.let {
                ru.rustore.sdk.pay.internal.payment.data.PaymentRepository(
                        repository = it.purchaseRepository.value,
                        paymentDataSource = it.paymentDataSource.value
                    )
            }
            11 -> container.let {
                AnalyticsEventLogger(
                        it.analyticsSource.value,
                        it.analyticsMapper.value
                    )
            }
            12 -> container.let {
                // receiptSource is read into a local before apply, then assigned to the b property
                // of a new a instance, and that instance, not the source itself, is what
                // ReceiptRepository receives.
                val receiptSource = it.receiptSource.value
                ru.rustore.sdk.pay.internal.receipt.data.ReceiptRepository(
                        com.google.firebase.crashlytics.internal.settings.a().apply { b = receiptSource }
                    )
            }
            13 -> container.let {
                ru.rustore.sdk.pay.internal.purchase.subscription.data.SubscriptionRepository(
                        it.logger.value
                    )
            }
            14 -> container.let {
                ru.rustore.sdk.pay.internal.purchase.product.domain.ProductInteractor(
                        it.productDataSource.value,
                        it.logger.value
                    )
            }
            15 -> container.let { ru.rustore.sdk.pay.internal.payment.method.card.data.CardRepository(it.cardDataSource.value) }
            16 -> container.let { ru.rustore.sdk.pay.internal.presentation.navigation.router.SheetRouter(it.navigator.value) }
            17 -> container.let { ru.rustore.sdk.pay.internal.presentation.navigation.router.DialogRouter(it.navigator.value) }
            18 -> container.let {
                // dataSource is whatever f0 returns for the container's context, and it is made
                // anew on every call.
                ru.rustore.sdk.pay.internal.appversion.data.AppVersionSource(
                        dataSource = f0(it.context)
                    )
            }
            19 -> container.let {
                ru.rustore.sdk.pay.internal.coupon.data.deserializer.CouponItemDeserializer(
                        deserializer = it.couponDeserializer.value
                    )
            }
            20 -> container.let {
                // The seven arguments are positional, so their order must match the
                // AnalyticsSource constructor exactly; if two parameters share a type, swapping
                // them would still compile and pass the wrong source.
                AnalyticsSource(
                        it.sdkInfoSource.value,
                        it.operationIdDataSource.value,
                        it.userDataSource.value,
                        it.sandboxRepository.value,
                        it.activePurchaseRepository.value,
                        it.appVersionSource.value,
                        it.context
                    )
            }
            21 -> container.let {
                ru.rustore.sdk.pay.internal.network.publickey.data.PublicKeyRepository(
                        it.publicKeySource.value,
                        it.publicKeyStorage.value
                    )
            }
            22 -> container.let {
                ru.rustore.sdk.pay.internal.purchase.data.PurchaseDataRepository(
                        it.purchaseCache.value,
                        it.purchaseNetworkSource.value,
                        it.purchaseResponseParser.value
                    )
            }
            23 -> container.let {
                // Also positional, and ordered differently from AnalyticsSource, with
                // sandboxRepository first and sdkInfoSource fourth, so the two lists cannot be
                // copied between each other.
                AnalyticsReporter(
                        it.sandboxRepository.value,
                        it.activePurchaseRepository.value,
                        it.appVersionSource.value,
                        it.sdkInfoSource.value,
                        it.operationIdDataSource.value,
                        it.analyticsMapper.value,
                        it.userDataSource.value,
                        it.context
                    )
            }
            24 -> container.let {
                ru.rustore.sdk.pay.internal.presentation.mapper.PurchaseUiMapper(
                        it.purchaseMapper.value,
                        it.logger.value
                    )
            }
            // Like index 0, builds straight from container.context without reading any other
            // container property.
            25 -> ru.rustore.sdk.pay.internal.network.appversion.AppVersionProvider(context = container.context)
            26 -> container.let { ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponListMapper(it.couponMapper.value) }
            27 -> container.let {
                ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseRepository(
                        it.activePurchaseDataSource.value
                    )
            }
            28 -> container.let {
                ru.rustore.sdk.pay.internal.purchase.product.data.ProductRepository(
                        networkSource = it.productNetworkSource.value,
                        localSource = it.productLocalSource.value,
                    )
            }
            else -> container.let {
                // Reached for every index not listed above; productMapper, purchaseMapper and
                // errorMapper are passed by name.
                ru.rustore.sdk.pay.internal.presentation.mapper.PurchaseStateMapper(
                        productMapper = it.productMapper.value,
                        purchaseMapper = it.purchaseMapper.value,
                        errorMapper = it.errorMapper.value,
                    )
            }
        }
}
