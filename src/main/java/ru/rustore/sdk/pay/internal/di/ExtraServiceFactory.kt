/*
 * Builds one pay-SDK object per call. The integer index fixed at construction chooses which
 * object, and every collaborator comes from the shared DependencyContainer. A caller creates the
 * factory with a container and an index, then calls invoke with no arguments. The when expression
 * runs only the matching branch, so only that branch's container entries are read. Each entry is
 * cast to the concrete type its constructor needs, and an entry of any other type makes the cast
 * throw. Indices 0 through 19 each have their own branch, and every other index falls through to
 * else.
 */
package ru.rustore.sdk.pay.internal.di

import kotlin.jvm.internal.Lambda

import ru.rustore.sdk.metrics.internal.DeviceInfoReader
import ru.rustore.sdk.metrics.internal.PackageInfoReader
import ru.rustore.sdk.metrics.internal.ResultParser
import ru.rustore.sdk.pay.internal.bank.data.BankRemoteDataSource
import ru.rustore.sdk.pay.internal.bank.data.BankRepository
import ru.rustore.sdk.pay.internal.coupon.data.datasource.CouponLocalDataSource
import ru.rustore.sdk.pay.internal.coupon.data.datasource.CouponRemoteDataSource
import ru.rustore.sdk.pay.internal.coupon.data.deserializer.CouponDeserializer
import ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponConverter
import ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponListConverter
import ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponResponseMapper
import ru.rustore.sdk.pay.internal.coupon.data.repository.CouponRepository
import ru.rustore.sdk.pay.internal.logging.Logger
import ru.rustore.sdk.pay.internal.network.connection.NetworkClient
import ru.rustore.sdk.pay.internal.payment.extras.data.PaymentExtrasConverter
import ru.rustore.sdk.pay.internal.payment.extras.data.PaymentExtrasRemoteDataSource
import ru.rustore.sdk.pay.internal.payment.extras.data.PaymentExtrasRepository
import ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodConverter
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsInfoProvider
import ru.rustore.sdk.pay.internal.presentation.analytics.CombinedAnalyticsParamsProvider
import ru.rustore.sdk.pay.internal.presentation.analytics.CommonParamsAnalyticsProvider
import ru.rustore.sdk.pay.internal.presentation.navigation.Navigator
import ru.rustore.sdk.pay.internal.presentation.navigation.router.Router
import ru.rustore.sdk.pay.internal.product.data.ProductRemoteDataSource
import ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseConverter
import ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseRepository
import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchaseStatusUseCase
import ru.rustore.sdk.pay.internal.purchase.application.domain.UpdateApplicationStatusUseCase
import ru.rustore.sdk.pay.internal.payment.data.PurchaseRepository
import ru.rustore.sdk.pay.internal.purchase.data.PurchaseStatusRemoteDataSource
import ru.rustore.sdk.pay.internal.purchase.data.PurchaseStatusRepository
import ru.rustore.sdk.pay.internal.purchase.domain.GetPurchasesUseCase
import ru.rustore.sdk.pay.internal.purchase.domain.PurchaseInteractor
import ru.rustore.sdk.pay.internal.purchase.product.data.PaymentProductConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductListConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductOrderDataSource
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductOrderRemoteDataSource
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductOrderRepository
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductRequestFactory
import ru.rustore.sdk.pay.internal.purchase.product.data.PurchaseProductInfoMapper
import ru.rustore.sdk.pay.internal.purchase.product.data.PurchaseRequestMapper
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductOrderUseCase
import ru.rustore.sdk.pay.internal.purchase.result.data.PurchaseResultRemoteDataSource
import ru.rustore.sdk.pay.internal.purchase.result.data.PurchaseResultRepository
import ru.rustore.sdk.pay.internal.purchase.subscription.data.SubscriptionInfoConverter
import ru.rustore.sdk.pay.internal.purchase.subscription.data.SubscriptionPurchaseConverter
import ru.rustore.sdk.pay.internal.purchase.type.data.PurchaseTypeConverter
import ru.rustore.sdk.pay.internal.sandbox.data.SandboxRepository
import ru.rustore.sdk.pay.internal.sandbox.domain.SandboxModeProvider
import ru.rustore.sdk.pay.internal.sdkinfo.data.SdkInfoProvider
import ru.rustore.sdk.scoring.internal.ScoringProvider

/**
 * Extending Lambda with arity 0 and Function0 makes an instance usable wherever a () -> Any
 * supplier is expected, and the index decides what it yields. Both properties are read on every
 * invoke, so the container must be able to supply the branch's entries at that moment.
 */
class ExtraServiceFactory(
    val container: DependencyContainer,
    val index: Int
) : Lambda<Any>(0), Function0<Any> {

    /**
     * Each call returns a new instance and nothing is cached here. The return type is Any, so
     * callers cast the result back to the type their index produces.
     */
    override fun invoke(): Any {
        // Branches are not in numeric order; for example, 7 yields a CouponRepository and 8 a
        // GetPurchasesUseCase. When adding or renumbering an entry, check the whole list rather
        // than the position. A duplicated number would only ever reach its first branch.
        return when (index) {
            // The same productRemoteDataSource and purchaseTypeConverter entries are also read by
            // the PurchaseConverter branch in ServiceFactory3.
            10 -> PurchaseProductInfoMapper(
                productDataSource = container.productRemoteDataSource.value as ProductRemoteDataSource,
                purchaseTypeConverter = container.purchaseTypeConverter.value as PurchaseTypeConverter,
                productListConverter = container.productListConverter.value as ProductListConverter,
                subscriptionInfoConverter = container.subscriptionInfoConverter.value as SubscriptionInfoConverter
            )
            // The PackageInfoReader is created here instead of coming from the container, so each
            // BankRepository gets its own reader.
            13 -> BankRepository(
                remoteDataSource = container.bankRemoteDataSource.value as BankRemoteDataSource,
                packageInfoReader = PackageInfoReader()
            )
            // The remote data source and a new ResultParser are passed together through j, and
            // whatever j returns becomes networkDataSource. The three converters and the logger
            // come straight from the container.
            18 -> PurchaseStatusRepository(
                networkDataSource = com.google.firebase.crashlytics.internal.common.j(
                    container.purchaseStatusRemoteDataSource.value as PurchaseStatusRemoteDataSource,
                    ResultParser()
                ),
                productConverter = container.productConverter.value as ProductConverter,
                purchaseApplicationConverter = container.applicationPurchaseConverter.value as ApplicationPurchaseConverter,
                purchaseSubscriptionConverter = container.subscriptionPurchaseConverter.value as SubscriptionPurchaseConverter,
                logger = container.logger.value as Logger
            )
            // Argument names and types differ here: localDataSource receives the
            // PurchaseRequestMapper and cacheDataSource the PurchaseProductInfoMapper, so edits
            // must follow the types, not the names. ProductPurchaseRepository in ServiceFactory3
            // reads these same two mappers and the same paymentProductConverter entry.
            17 -> ProductOrderRepository(
                dataSource = container.productOrderDataSource.value as ProductOrderDataSource,
                localDataSource = container.purchaseRequestMapper.value as PurchaseRequestMapper,
                cacheDataSource = container.purchaseProductInfoMapper.value as PurchaseProductInfoMapper,
                paymentProductConverter = container.paymentProductConverter.value as PaymentProductConverter
            )
            // Positional arguments: both readers are new objects on every call, while the middle
            // argument wraps container.params through j.
            4 -> SdkInfoProvider(
                PackageInfoReader(),
                com.google.firebase.crashlytics.internal.common.j(container.params),
                DeviceInfoReader()
            )
            12 -> UpdateApplicationStatusUseCase(
                repository = container.applicationPurchaseRepository.value as ApplicationPurchaseRepository
            )
            // The analyticsInfoProvider entry read here is the same one the AnalyticsTracker and
            // AnalyticsParamsProvider branches in ServiceFactory3 do not combine with common
            // params.
            6 -> CombinedAnalyticsParamsProvider(
                analyticsInfoProvider = container.analyticsInfoProvider.value as AnalyticsInfoProvider,
                commonParamsAnalyticsProvider = container.commonParamsAnalyticsProvider.value as CommonParamsAnalyticsProvider
            )
            19 -> ProductOrderUseCase(
                repository = container.productOrderRepository.value as ProductOrderRepository
            )
            // The parameter named purchaseRepository receives a PaymentExtrasRemoteDataSource, the
            // same type index 16 of this factory builds from the network client.
            1 -> PaymentExtrasRepository(
                purchaseRepository = container.paymentExtrasRemoteDataSource.value as PaymentExtrasRemoteDataSource,
                paymentOptionsConverter = container.paymentExtrasConverter.value as PaymentExtrasConverter
            )
            0 -> {
                // The purchase repository is resolved before the interactor is created.
                container.purchaseRepository.value as PurchaseRepository
                // PurchaseInteractor takes no arguments, so the repository read above is not
                // passed in. The cast on that line still throws before this object is built if the
                // entry holds another type.
                PurchaseInteractor()
            }
            // The parameter named paymentMethodDataSource receives a PaymentMethodConverter. The
            // coupon deserializer is the same entry the CouponListDeserializer branch in
            // ServiceFactory3 reads.
            9 -> PaymentExtrasConverter(
                paymentMethodDataSource = container.paymentMethodConverter.value as PaymentMethodConverter,
                couponDeserializer = container.couponDeserializer.value as CouponDeserializer
            )
            // Takes the same three entries (network client, request factory and scoring provider)
            // as the ProductPurchaseRemoteDataSource branch in ServiceFactory3.
            2 -> ProductOrderRemoteDataSource(
                connectionInfoDataSource = container.networkClient.value as NetworkClient,
                productDataSource = container.productRequestFactory.value as ProductRequestFactory,
                scoringDataSource = container.scoringProvider.value as ScoringProvider
            )
            3 -> PurchaseResultRepository(
                remoteDataSource = container.purchaseResultRemoteDataSource.value as PurchaseResultRemoteDataSource
            )
            15 -> SandboxModeProvider(
                repository = container.sandboxRepository.value as SandboxRepository
            )
            // cachedCouponAppIdRepository is given the CouponLocalDataSource entry, not a
            // CachedCouponAppIdRepository. The GetCouponsUseCase branch in ServiceFactory3 is
            // where that other type is passed.
            7 -> CouponRepository(
                dataSource = container.couponRemoteDataSource.value as CouponRemoteDataSource,
                cachedCouponAppIdRepository = container.couponLocalDataSource.value as CouponLocalDataSource,
                couponListConverter = container.couponListConverter.value as CouponListConverter,
                couponConverter = container.couponConverter.value as CouponConverter
            )
            // Reads the same purchaseRepository entry that the index 0 branch reads and discards.
            8 -> GetPurchasesUseCase(
                purchaseRepository = container.purchaseRepository.value as PurchaseRepository
            )
            // Like the else branch below, this builder needs only the NetworkClient entry. Any
            // index outside 0–19, for example 20 or -1, reaches that else branch and gets a
            // BankRemoteDataSource.
            16 -> PaymentExtrasRemoteDataSource(
                connectionInfoDataSource = container.networkClient.value as NetworkClient
            )
            5 -> ApplicationPurchaseStatusUseCase(
                repository = container.applicationPurchaseRepository.value as ApplicationPurchaseRepository
            )
            14 -> CouponResponseMapper(
                logger = container.logger.value as Logger
            )
            // The Navigator entry is passed under the parameter name router.
            11 -> Router(
                router = container.navigator.value as Navigator
            )
            else -> BankRemoteDataSource(
                connectionInfoDataSource = container.networkClient.value as NetworkClient
            )
        }
    }
}
