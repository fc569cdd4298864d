/*
 * Builds one pay-SDK object per call for the index given at construction, drawing collaborators
 * from the shared DependencyContainer and casting each to the type its constructor expects. Like
 * ExtraServiceFactory, it is a zero-argument function object that can serve as a supplier, and
 * only the chosen branch's container entries are read when it runs. It covers the network stack (a
 * TLS 1.2 socket factory plus an anonymous and a regular network client) and repositories,
 * converters and use cases for products, purchases, coupons, payments and analytics. Indices 0
 * through 28 have their own branches, and all others yield a CouponListConverter.
 */
package ru.rustore.sdk.pay.internal.di

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import kotlin.jvm.internal.Lambda

import ru.rustore.sdk.metrics.MetricsTracker
import ru.rustore.sdk.pay.PayClient
import ru.rustore.sdk.pay.internal.InternalPayClient
import ru.rustore.sdk.pay.internal.appversion.data.AppVersionInfoProvider
import ru.rustore.sdk.pay.internal.coupon.data.datasource.CouponAppIdDataSource
import ru.rustore.sdk.pay.internal.coupon.data.deserializer.CouponDeserializer
import ru.rustore.sdk.pay.internal.coupon.data.deserializer.CouponListDeserializer
import ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponItemConverter
import ru.rustore.sdk.pay.internal.coupon.data.mapper.CouponListConverter
import ru.rustore.sdk.pay.internal.coupon.data.network.CouponApi
import ru.rustore.sdk.pay.internal.coupon.data.repository.CachedCouponAppIdRepository
import ru.rustore.sdk.pay.internal.coupon.data.repository.CouponRepository
import ru.rustore.sdk.pay.internal.coupon.domain.usecase.GetCouponsUseCase
import ru.rustore.sdk.pay.internal.logging.Logger
import ru.rustore.sdk.pay.internal.network.HostConfig
import ru.rustore.sdk.pay.internal.network.NetworkDependencies
import ru.rustore.sdk.pay.internal.network.appversion.AppVersionHeaderProvider
import ru.rustore.sdk.pay.internal.network.connection.AnonymousNetworkClient
import ru.rustore.sdk.pay.internal.network.connection.NetworkClient
import ru.rustore.sdk.pay.internal.network.deviceid.DeviceIdProvider
import ru.rustore.sdk.pay.internal.network.publickey.data.PublicKeyRepository
import ru.rustore.sdk.pay.internal.network.publickey.domain.GetPublicKeyUseCase
import ru.rustore.sdk.pay.internal.network.session.SessionInfoProvider
import ru.rustore.sdk.pay.internal.network.signature.SignatureGenerator
import ru.rustore.sdk.pay.internal.network.ssl.SslTrustManagerProvider
import ru.rustore.sdk.pay.internal.payment.data.PaymentLocalDataSource
import ru.rustore.sdk.pay.internal.payment.data.PaymentRemoteDataSource
import ru.rustore.sdk.pay.internal.payment.data.PaymentRepository
import ru.rustore.sdk.pay.internal.payment.operationid.data.OperationIdProvider
import ru.rustore.sdk.pay.internal.payment.type.data.PaymentTypeProvider
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsInfoProvider
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsParamsProvider
import ru.rustore.sdk.pay.internal.presentation.analytics.AnalyticsTracker
import ru.rustore.sdk.pay.internal.presentation.analytics.CommonParamsAnalyticsProvider
import ru.rustore.sdk.pay.internal.presentation.navigation.Navigator
import ru.rustore.sdk.pay.internal.presentation.navigation.ScreenLauncher
import ru.rustore.sdk.pay.internal.product.data.ProductRemoteDataSource
import ru.rustore.sdk.pay.internal.product.data.ProductRepository
import ru.rustore.sdk.pay.internal.product.data.ProductRepositoryImpl
import ru.rustore.sdk.pay.internal.product.data.ProductSubscriptionDataSource
import ru.rustore.sdk.pay.internal.product.domain.GetProductsUseCase
import ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseInteractor
import ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseConverter
import ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseLocalDataSource
import ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseRemoteDataSource
import ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseRepository
import ru.rustore.sdk.pay.internal.purchase.application.data.PaymentSettingsDataSource
import ru.rustore.sdk.pay.internal.purchase.application.domain.ApplicationPurchaseUseCase
import ru.rustore.sdk.pay.internal.purchase.data.PurchaseConverter
import ru.rustore.sdk.pay.internal.purchase.data.PurchaseRemoteDataSource
import ru.rustore.sdk.pay.internal.payment.data.PurchaseRepository
import ru.rustore.sdk.pay.internal.purchase.product.data.PaymentProductConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductAvailabilityConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductListConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductOrderRepository
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductPurchaseDataSource
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductPurchaseRemoteDataSource
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductPurchaseRepository
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductRequestFactory
import ru.rustore.sdk.pay.internal.purchase.product.data.ProductSubscriptionConverter
import ru.rustore.sdk.pay.internal.purchase.product.data.PurchaseProductInfoMapper
import ru.rustore.sdk.pay.internal.purchase.product.data.PurchaseRequestMapper
import ru.rustore.sdk.pay.internal.purchase.product.domain.ProductSearcher
import ru.rustore.sdk.pay.internal.purchase.product.domain.PurchaseProductUseCase
import ru.rustore.sdk.pay.internal.purchase.subscription.data.SubscriptionPurchaseConverter
import ru.rustore.sdk.pay.internal.purchase.type.data.PurchaseTypeConverter
import ru.rustore.sdk.pay.internal.sandbox.data.SandboxRepository
import ru.rustore.sdk.pay.internal.sandbox.domain.SandboxModeProvider
import ru.rustore.sdk.pay.internal.sdkinfo.data.SdkInfoProvider
import ru.rustore.sdk.pay.internal.time.data.TimeProvider
import ru.rustore.sdk.pay.internal.url.data.UrlRepository
import ru.rustore.sdk.pay.internal.url.data.UrlsProvider
import ru.rustore.sdk.pay.internal.user.data.UserAuthorizationStateReceiver
import ru.rustore.sdk.scoring.internal.ScoringProvider

/**
 * Stores the container and index only; nothing is built until invoke runs. Each invoke builds a
 * fresh object, so every entry the branch casts must be obtainable at that point.
 */
class ServiceFactory3(
    val container: DependencyContainer,
    val index: Int
) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        // Each index from 0 to 28 appears once, in no numeric order, and a duplicated number would
        // only reach its first branch. Any index outside that range, such as 29 or -1, reaches
        // else and gets a CouponListConverter built from the couponItemConverter entry.
        return when (index) {
            8 -> ProductListConverter(
                productProvider = container.productConverter.value as ProductConverter
            )
            // Builds the type that ExtraServiceFactory's index 0 and index 8 branches read back
            // from the purchaseRepository entry.
            13 -> PurchaseRepository(
                purchaseDataSource = container.purchaseRemoteDataSource.value as PurchaseRemoteDataSource,
                purchaseConverter = container.purchaseConverter.value as PurchaseConverter
            )
            21 -> SandboxRepository(
                sessionInfoProvider = container.sessionInfoProvider.value as SessionInfoProvider
            )
            // The public PayClient takes just the InternalPayClient entry.
            7 -> PayClient(
                client = container.internalPayClient.value as InternalPayClient
            )
            19 -> PaymentRepository(
                localRepository = container.paymentLocalDataSource.value as PaymentLocalDataSource,
                remoteRepository = container.paymentRemoteDataSource.value as PaymentRemoteDataSource
            )
            28 -> UrlRepository(
                urlDataSource = container.urlsProvider.value as UrlsProvider
            )
            // Besides three cast entries, the Android context is passed exactly as the container
            // stores it, with no cast.
            26 -> AnalyticsTracker(
                appVersionInfoProvider = container.appVersionInfoProvider.value as AppVersionInfoProvider,
                analyticsInfoProvider = container.analyticsInfoProvider.value as AnalyticsInfoProvider,
                metricsTracker = container.metricsTracker.value as MetricsTracker,
                context = container.context
            )
            // Same inputs as the ProductOrderRemoteDataSource branch of ExtraServiceFactory.
            9 -> ProductPurchaseRemoteDataSource(
                connectionInfoDataSource = container.networkClient.value as NetworkClient,
                productDataSource = container.productRequestFactory.value as ProductRequestFactory,
                scoringDataSource = container.scoringProvider.value as ScoringProvider
            )
            // The mappers and paymentProductConverter are the same three entries
            // ProductOrderRepository reads in ExtraServiceFactory. Only the data source differs,
            // coming here from productPurchaseDataSource.
            15 -> ProductPurchaseRepository(
                dataSource = container.productPurchaseDataSource.value as ProductPurchaseDataSource,
                purchaseRequestMapper = container.purchaseRequestMapper.value as PurchaseRequestMapper,
                productDataSource = container.purchaseProductInfoMapper.value as PurchaseProductInfoMapper,
                productConverter = container.paymentProductConverter.value as PaymentProductConverter
            )
            // Eight cast entries plus the context are read, so this branch resolves all of them at
            // once. They include the active purchase interactor, the operation id and payment type
            // providers, and the user authorization state receiver.
            20 -> AnalyticsParamsProvider(
                sandboxModeProvider = container.sandboxModeProvider.value as SandboxModeProvider,
                activePurchaseInteractor = container.activePurchaseInteractor.value as ActivePurchaseInteractor,
                appVersionInfoProvider = container.appVersionInfoProvider.value as AppVersionInfoProvider,
                sdkInfoProvider = container.sdkInfoProvider.value as SdkInfoProvider,
                operationIdProvider = container.operationIdProvider.value as OperationIdProvider,
                paymentTypeProvider = container.paymentTypeProvider.value as PaymentTypeProvider,
                commonParamsAnalyticsProvider = container.commonParamsAnalyticsProvider.value as CommonParamsAnalyticsProvider,
                userAuthorizationStateReceiver = container.userAuthorizationStateReceiver.value as UserAuthorizationStateReceiver,
                context = container.context
            )
            23 -> CouponApi(
                connectionInfoDataSource = container.networkClient.value as NetworkClient
            )
            // Differs from the NetworkClient branch below only by lacking sessionInfoProvider and
            // signatureGenerator. The other seven inputs are the same container entries, so both
            // clients share one socket factory, trust manager provider, device id provider and
            // host config.
            6 -> AnonymousNetworkClient(
                sdkInfoProvider = container.sdkInfoProvider.value as SdkInfoProvider,
                socketFactory = container.sslSocketFactory.value as SSLSocketFactory,
                sslTrustManagerProvider = container.sslTrustManagerProvider.value as SslTrustManagerProvider,
                deviceIdProvider = container.deviceIdProvider.value as DeviceIdProvider,
                appVersionProvider = container.appVersionHeaderProvider.value as AppVersionHeaderProvider,
                networkDependencies = container.networkDependencies.value as NetworkDependencies,
                hostConfig = container.hostConfig.value as HostConfig
            )
            // CouponApi, ProductPurchaseRemoteDataSource and the ExtraServiceFactory data sources
            // all read the networkClient entry cast to this type.
            16 -> NetworkClient(
                sdkInfoProvider = container.sdkInfoProvider.value as SdkInfoProvider,
                socketFactory = container.sslSocketFactory.value as SSLSocketFactory,
                sslTrustManagerProvider = container.sslTrustManagerProvider.value as SslTrustManagerProvider,
                sessionInfoProvider = container.sessionInfoProvider.value as SessionInfoProvider,
                deviceIdProvider = container.deviceIdProvider.value as DeviceIdProvider,
                appVersionProvider = container.appVersionHeaderProvider.value as AppVersionHeaderProvider,
                signatureGenerator = container.signatureGenerator.value as SignatureGenerator,
                networkDependencies = container.networkDependencies.value as NetworkDependencies,
                hostConfig = container.hostConfig.value as HostConfig
            )
            24 -> ApplicationPurchaseUseCase(
                repository = container.applicationPurchaseRepository.value as ApplicationPurchaseRepository
            )
            // container.params is passed as is, without the cast most entries get;
            // ExtraServiceFactory hands the same value to j for SdkInfoProvider.
            22 -> UrlsProvider(
                urlsProvider = container.params
            )
            11 -> ScreenLauncher(
                context = container.context
            )
            5 -> PurchaseProductUseCase(
                repository = container.productOrderRepository.value as ProductOrderRepository
            )
            // GetCouponsUseCase at index 27 reads the cachedCouponAppIdRepository entry cast to
            // the type built here.
            4 -> CachedCouponAppIdRepository(
                remoteDataSource = container.couponAppIdDataSource.value as CouponAppIdDataSource
            )
            25 -> PaymentProductConverter(
                productSearcher = container.productSearcher.value as ProductSearcher
            )
            3 -> ApplicationPurchaseRepository(
                localDataSource = container.applicationPurchaseLocalDataSource.value as ApplicationPurchaseLocalDataSource,
                remoteDataSource = container.applicationPurchaseRemoteDataSource.value as ApplicationPurchaseRemoteDataSource,
                paymentSettingsDataSource = container.paymentSettingsDataSource.value as PaymentSettingsDataSource
            )
            // Both the CouponRepository entry and the cached app-id repository are cast here, so
            // each must be obtainable when this branch runs.
            27 -> GetCouponsUseCase(
                dataSource = container.couponRepository.value as CouponRepository,
                cachedCouponAppIdRepository = container.cachedCouponAppIdRepository.value as CachedCouponAppIdRepository
            )
            17 -> CouponListDeserializer(
                couponDeserializer = container.couponDeserializer.value as CouponDeserializer
            )
            // Produces an SSLSocketFactory for TLS 1.2 whose certificate checks come from the
            // container's X509TrustManager.
            14 -> {
                val trustManager = container.trustManager.value as X509TrustManager
                // getInstance throws NoSuchAlgorithmException if no installed provider supports
                // TLSv1.2. A new context is created on every call to this branch.
                val sslContext = SSLContext.getInstance("TLSv1.2")
                // Null key managers mean no client certificate is offered, and the single trust
                // manager decides which server chains are accepted. The null random source lets
                // the provider pick its default SecureRandom. init must run before socketFactory
                // is read, because reading it from an uninitialized context throws
                // IllegalStateException.
                sslContext.init(null, arrayOf(trustManager), null)
                // The socket factory is the branch's value; the SSLContext itself is not stored
                // anywhere else.
                sslContext.socketFactory
            }
            18 -> GetPublicKeyUseCase(
                publicKeyRepository = container.publicKeyRepository.value as PublicKeyRepository
            )
            1 -> Navigator(
                context = container.context
            )
            // Combines the remote source, the type index 9 builds, with the subscription and
            // availability converters.
            2 -> ProductPurchaseDataSource(
                remoteDataSource = container.productPurchaseRemoteDataSource.value as ProductPurchaseRemoteDataSource,
                productSubscriptionConverter = container.productSubscriptionConverter.value as ProductSubscriptionConverter,
                productAvailabilityConverter = container.productAvailabilityConverter.value as ProductAvailabilityConverter
            )
            // Reads the repository through the ProductRepository interface entry, while index 12
            // builds the ProductRepositoryImpl class.
            10 -> GetProductsUseCase(
                repository = container.productRepository.value as ProductRepository
            )
            12 -> ProductRepositoryImpl(
                productDataSource = container.productRemoteDataSource.value as ProductRemoteDataSource,
                productSubscriptionDataSource = container.productSubscriptionDataSource.value as ProductSubscriptionDataSource
            )
            // Seven container entries are cast here, including productRemoteDataSource and
            // purchaseTypeConverter, which PurchaseProductInfoMapper in ExtraServiceFactory also
            // reads. All seven must be obtainable before this converter exists.
            0 -> PurchaseConverter(
                productDataSource = container.productRemoteDataSource.value as ProductRemoteDataSource,
                purchaseTypeConverter = container.purchaseTypeConverter.value as PurchaseTypeConverter,
                timeProvider = container.timeProvider.value as TimeProvider,
                subscriptionPurchaseConverter = container.subscriptionPurchaseConverter.value as SubscriptionPurchaseConverter,
                applicationPurchaseConverter = container.applicationPurchaseConverter.value as ApplicationPurchaseConverter,
                productConverter = container.productConverter.value as ProductConverter,
                logger = container.logger.value as Logger,
            )
            else -> CouponListConverter(
                itemConverter = container.couponItemConverter.value as CouponItemConverter
            )
        }
    }
}
