/*
 * Builds the SDK objects that need no other dependency: invoke switches on currentIndex and
 * returns a new instance on every call. The companion object holds one shared catalog per index, 0
 * through 23, exposed by JvmField as plain static fields, so callers pass these prebuilt factories
 * around instead of constructing catalogs. No branch here reads a container or another factory,
 * unlike DependencyProvider.
 */
package ru.rustore.sdk.pay.internal.di

import kotlin.collections.s
import kotlin.jvm.internal.Lambda

import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsEventFactory
import ru.rustore.sdk.pay.internal.presentation.viewmodel.purchase.creation.PurchaseCreationStateMapper
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductResponseParser

// Creates argument-free dependencies, chosen by index.
internal class FactoryCatalog(
    arity: Int,
    private val currentIndex: Int
) : Lambda<Any>(arity), Function0<Any> {

    /**
     * Indexes 0 to 22 are matched explicitly; 23, used by themeProviderFactory, and any other
     * value including negatives fall to else and yield a ThemeProvider, so an out-of-range index
     * never throws.
     */
    override fun invoke(): Any = when (this.currentIndex) {
        0 -> ru.rustore.sdk.pay.internal.user.data.UserLocalSource()
        1 -> ru.rustore.sdk.pay.internal.network.NetworkConfig()
        // A new a instance is created on each call and handed to the data source, so two
        // PaymentTypeDataSource objects built here never share one.
        2 -> ru.rustore.sdk.pay.internal.payment.type.data.PaymentTypeDataSource(
            com.google.firebase.crashlytics.internal.settings.a()
        )
        3 -> ru.rustore.sdk.pay.internal.purchase.subscription.data.SubscriptionMapper()
        4 -> AnalyticsEventFactory()
        5 -> ru.rustore.sdk.pay.internal.purchase.data.PurchaseNetworkSource()
        // items is assigned s.b inside apply, so the cache is handed back with that value already
        // set.
        6 -> ru.rustore.sdk.pay.internal.coupon.data.datasource.CouponCache().apply {
            items = s.b
        }
        7 -> ru.rustore.sdk.pay.internal.presentation.mapper.AmountMapper()
        8 -> ru.rustore.sdk.pay.internal.presentation.mapper.PurchaseMapper()
        9 -> ru.rustore.sdk.pay.internal.coupon.data.deserializer.CouponDeserializer()
        10 -> ProductResponseParser()
        11 -> ru.rustore.sdk.pay.internal.payment.method.card.data.CardMapper()
        12 -> ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationLocalSource()
        13 -> ru.rustore.sdk.pay.internal.product.data.ProductTypeMapper()
        14 -> ru.rustore.sdk.pay.internal.purchase.data.PurchaseResponseParser()
        15 -> ru.rustore.sdk.pay.internal.presentation.ui.error.ErrorMessageMapper()
        16 -> ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationMapper()
        17 -> ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponItemMapper()
        18 -> ru.rustore.sdk.pay.internal.purchase.product.data.ProductLocalSource()
        19 -> PurchaseCreationStateMapper()
        20 -> ru.rustore.sdk.pay.internal.payment.data.PaymentMapper()
        21 -> ru.rustore.sdk.pay.internal.purchase.result.data.PurchaseResultMapper()
        22 -> ru.rustore.sdk.metrics.internal.MetricsSender()
        else -> ru.rustore.sdk.pay.internal.theme.ThemeProvider()
    }

    /**
     * Every field passes arity 0, matching the zero-argument invoke; the instances are created
     * once with the companion and shared by all callers, but since each holds only an index,
     * sharing a catalog does not share the objects it builds.
     */
    internal companion object {

        @JvmField
        val userLocalSourceFactory = FactoryCatalog(arity = 0, currentIndex = 0)

        @JvmField
        val networkConfigFactory = FactoryCatalog(arity = 0, currentIndex = 1)

        @JvmField
        val paymentTypeDataSourceFactory = FactoryCatalog(arity = 0, currentIndex = 2)

        @JvmField
        val subscriptionMapperFactory = FactoryCatalog(arity = 0, currentIndex = 3)

        @JvmField
        val analyticsEventFactoryFactory = FactoryCatalog(arity = 0, currentIndex = 4)

        @JvmField
        val purchaseNetworkSourceFactory = FactoryCatalog(arity = 0, currentIndex = 5)

        @JvmField
        val couponCacheFactory = FactoryCatalog(arity = 0, currentIndex = 6)

        @JvmField
        val amountMapperFactory = FactoryCatalog(arity = 0, currentIndex = 7)

        @JvmField
        val purchaseMapperFactory = FactoryCatalog(arity = 0, currentIndex = 8)

        @JvmField
        val couponDeserializerFactory = FactoryCatalog(arity = 0, currentIndex = 9)

        @JvmField
        val productResponseParserFactory = FactoryCatalog(arity = 0, currentIndex = 10)

        @JvmField
        val cardMapperFactory = FactoryCatalog(arity = 0, currentIndex = 11)

        @JvmField
        val applicationLocalSourceFactory = FactoryCatalog(arity = 0, currentIndex = 12)

        @JvmField
        val productTypeMapperFactory = FactoryCatalog(arity = 0, currentIndex = 13)

        @JvmField
        val purchaseResponseParserFactory = FactoryCatalog(arity = 0, currentIndex = 14)

        @JvmField
        val errorMessageMapperFactory = FactoryCatalog(arity = 0, currentIndex = 15)

        @JvmField
        val applicationMapperFactory = FactoryCatalog(arity = 0, currentIndex = 16)

        @JvmField
        val couponItemMapperFactory = FactoryCatalog(arity = 0, currentIndex = 17)

        @JvmField
        val productLocalSourceFactory = FactoryCatalog(arity = 0, currentIndex = 18)

        @JvmField
        val purchaseCreationStateMapperFactory = FactoryCatalog(arity = 0, currentIndex = 19)

        @JvmField
        val paymentMapperFactory = FactoryCatalog(arity = 0, currentIndex = 20)

        @JvmField
        val purchaseResultMapperFactory = FactoryCatalog(arity = 0, currentIndex = 21)

        @JvmField
        val metricsSenderFactory = FactoryCatalog(arity = 0, currentIndex = 22)

        /**
         * Index 23 has no branch of its own in invoke and reaches else, which builds
         * ThemeProvider; adding a branch for 23 would change what this factory returns.
         */
        @JvmField
        val themeProviderFactory = FactoryCatalog(arity = 0, currentIndex = 23)
    }
}
