/*
 * Builds the SDK's payment, public key, signature, analytics, navigation and session objects on
 * demand for a shared DependencyContainer. Each ServiceFactory instance acts as a zero-argument
 * function, and its fixed index picks one branch of invoke. That branch reads other providers'
 * values from the container, casts them to the types it needs and passes them to a constructor or
 * call. The container is the only state the factory touches, so every provider a branch reads must
 * be resolvable when invoke runs. The branches range from plain constructors to a
 * SharedPreferences lookup and a read of bundled raw resources.
 */
package ru.rustore.sdk.pay.internal.di

import android.content.SharedPreferences
import androidx.emoji2.text.n
import java.io.InputStreamReader
import kotlin.jvm.internal.Lambda
import ru.mirilia.mds.R
import ru.rustore.sdk.metrics.internal.s as MetricsStorage
import ru.rustore.sdk.pay.internal.network.publickey.data.k as PublicKeyComposer
import ru.rustore.sdk.pay.internal.presentation.analytics.d0 as AnalyticsEventReporter
import ru.rustore.sdk.pay.internal.presentation.analytics.z as AnalyticsSettings
import ru.rustore.sdk.pay.internal.network.session.l as SessionProvider
import ru.rustore.sdk.pay.internal.network.publickey.data.a as PublicKeyLocalSource
import ru.rustore.sdk.pay.internal.network.publickey.data.b as PublicKeyDataSource
import ru.rustore.sdk.pay.internal.network.publickey.domain.a as PublicKeyRepository
import ru.rustore.sdk.pay.internal.network.signature.a as SignatureKeys
import ru.rustore.sdk.pay.internal.network.signature.b as SignatureMarker
import ru.rustore.sdk.pay.internal.network.signature.e as SignatureDependencies
import ru.rustore.sdk.pay.internal.network.deviceid.b as DeviceIdProvider
import ru.rustore.sdk.pay.internal.user.data.a as UserStore
import ru.rustore.sdk.pay.internal.user.data.d as UserDataSource
import ru.rustore.sdk.pay.internal.user.domain.a as UserUrlProvider
import ru.rustore.sdk.pay.internal.security.data.a as ScoringHolder
import ru.rustore.sdk.pay.internal.theme.b as ThemeRepository
import ru.rustore.sdk.pay.internal.logging.a as PayLogger
import ru.rustore.sdk.pay.internal.url.data.b as BackUrlProvider
import ru.rustore.sdk.pay.internal.appversion.data.a as AppVersionSource
import ru.rustore.sdk.pay.internal.bank.data.b as BankSettingsSource
import ru.rustore.sdk.pay.internal.f as PayComponent
import ru.rustore.sdk.pay.f as PayClient
import ru.rustore.sdk.pay.internal.g as PayComponentProvider
import ru.rustore.sdk.pay.internal.network.connection.g as ConnectionProvider
import ru.rustore.sdk.pay.internal.network.publickey.data.g as PublicKeyRemoteSource
import ru.rustore.sdk.pay.internal.network.publickey.data.i as PublicKeyRequestFactory
import ru.rustore.sdk.pay.internal.network.publickey.data.c as PublicKeyCache
import ru.rustore.sdk.pay.internal.network.publickey.data.j as PublicKeyFormatter
import ru.rustore.sdk.pay.internal.payment.data.g as PaymentDataSource
import ru.rustore.sdk.pay.internal.payment.method.card.data.e as CardDataSource
import ru.rustore.sdk.pay.internal.payment.method.card.data.c as CardPaymentSource
import ru.rustore.sdk.pay.internal.payment.method.card.domain.d as CardPaymentInteractor
import ru.rustore.sdk.pay.internal.payment.method.sberpay.domain.b as SberPayInteractor
import ru.rustore.sdk.pay.internal.payment.method.sbp.domain.b as SbpInteractor
import ru.rustore.sdk.pay.internal.payment.operationid.data.a as OperationIdDataSource
import ru.rustore.sdk.pay.internal.payment.operationid.domain.a as OperationIdDomain
import ru.rustore.sdk.pay.internal.presentation.analytics.j as AnalyticsEvents
import ru.rustore.sdk.pay.internal.presentation.analytics.f as AnalyticsTracker
import ru.rustore.sdk.pay.internal.presentation.analytics.l as AnalyticsEventReporterImpl
import ru.rustore.sdk.pay.internal.presentation.analytics.b as AnalyticsDataSource
import ru.rustore.sdk.pay.internal.presentation.navigation.c as Navigation
import ru.rustore.sdk.pay.internal.presentation.navigation.a as NavigationConfig
import ru.rustore.sdk.pay.internal.presentation.navigation.router.h as AppRouter
import ru.rustore.sdk.pay.internal.presentation.navigation.router.d as DialogRouter
import ru.rustore.sdk.pay.internal.presentation.navigation.router.l as FallbackRouter
import ru.rustore.sdk.pay.internal.purchase.domain.a as PurchaseDomainRepository
import ru.rustore.sdk.pay.internal.purchase.domain.b as PurchaseDomainMapper
import ru.rustore.sdk.pay.internal.purchase.domain.c as PurchaseDomainService
import ru.rustore.sdk.pay.internal.purchase.active.data.c as ActivePurchaseDataSource
import ru.rustore.sdk.pay.internal.purchase.active.domain.j as ActivePurchaseDomain
import ru.rustore.sdk.pay.internal.purchase.product.data.k as ProductDataSource
import ru.rustore.sdk.pay.internal.purchase.product.domain.b as ProductDomainMapper
import ru.rustore.sdk.pay.internal.purchase.product.domain.d as ProductDomainService
import ru.rustore.sdk.pay.internal.purchase.result.data.b as PurchaseResultDataSource
import ru.rustore.sdk.pay.internal.purchase.result.domain.a as PurchaseResultInteractor
import ru.rustore.sdk.pay.internal.purchase.result.domain.b as PurchaseResultDomain
import ru.rustore.sdk.pay.internal.sandbox.domain.a as SandboxRepository
import ru.rustore.sdk.pay.internal.sdkinfo.data.a as SdkInfoSource
import ru.rustore.sdk.pay.internal.network.session.anonymous.d as AnonymousSessionFactory
import ru.rustore.sdk.pay.internal.network.session.anonymous.e as AnonymousSessionHolder
import ru.rustore.sdk.pay.internal.network.b as NetworkConfig
import ru.rustore.sdk.metrics.a as MetricsClient
import ru.rustore.sdk.metrics.internal.i as MetricsIdentifier
import ru.rustore.sdk.scoring.internal.a as ScoringClient

/**
 * One class serves every binding: container supplies the inputs, and index, fixed at construction,
 * selects what invoke returns. Extending Lambda with arity 0 and implementing () -> Any? lets an
 * instance go wherever a no-argument function is expected. Because the result is typed Any?,
 * callers must cast it to the type that their index produces.
 */
class ServiceFactory(
    val container: DependencyContainer,
    val index: Int
) : Lambda<Any?>(0), () -> Any? {
        /**
         * Every call re-runs the selected branch, so a branch ending in a constructor returns a
         * new object each time, and any caching must happen in whoever holds the factory. The
         * casts use as, so a provider value of another type throws ClassCastException rather than
         * giving null. Any index not matched below, including negatives and values above 28, falls
         * through to the else branch.
         */
        override fun invoke(): Any? = when (index) {
            // The session value is read and cast but not passed on. The cast still throws if the
            // provider holds something other than a SessionProvider, and that happens before
            // PurchaseDomainService is built with no arguments.
            0 -> { container.sessionProvider.value as SessionProvider; PurchaseDomainService() }
            1 -> { val session = container.sessionProvider.value as SessionProvider; PublicKeyRemoteSource(session) }
            2 -> {
                // The six dependencies are passed by name, so their order here need not follow the
                // constructor's, and the providers are read top to bottom as written.
                CardPaymentInteractor(
                    logger = container.loggerProvider.value as PayLogger,
                    paymentRepository = container.paymentDataProvider.value as PaymentDataSource,
                    cardPaymentRepository = container.cardPaymentDataProvider.value as CardPaymentSource,
                    cardRepository = container.cardDataProvider.value as CardDataSource,
                    activePurchaseRepository = container.activePurchaseDataProvider.value as ActivePurchaseDataSource,
                    themeRepository = container.themeRepository.value as ThemeRepository
                )
            }
            // Returns the SharedPreferences object itself rather than a wrapper, opened with mode
            // 0 (Context.MODE_PRIVATE). Code that opens the store under a different name gets a
            // separate store.
            3 -> container.context.getSharedPreferences("PublicCertificatePrefs", 0)
            4 -> { container.payComponentProvider.value as PayComponentProvider; PayClient() }
            // The preferences come from preferencesProvider rather than from branch 3 directly, so
            // the file PublicKeyLocalSource reads depends on how the container binds that
            // provider.
            5 -> { val prefs = container.preferencesProvider.value as SharedPreferences; PublicKeyLocalSource(prefs) }
            6 -> { val ctx = container.context; DeviceIdProvider(ctx) }
            // The connection is resolved before the public key source, and a failure in either
            // provider propagates out of invoke before PublicKeyRequestFactory is built.
            7 -> { val conn = container.connectionProvider.value as ConnectionProvider; val key = container.publicKeyProvider.value as PublicKeyRemoteSource; PublicKeyRequestFactory(conn, key) }
            // Branches 8, 25 and else all take the same Navigation value and differ only in the
            // router type they return, so an unknown index yields a FallbackRouter instead of an
            // exception.
            8 -> AppRouter(navigation = container.navigationProvider.value as Navigation)
            // The repository and the data source come from two different providers, and each is
            // cast to its own type, so passing them the other way round fails the casts.
            9 -> { val source = container.publicKeyDomainProvider.value as PublicKeyRepository; val decryptor = container.publicKeyDataProvider.value as PublicKeyDataSource; SignatureKeys(source, decryptor) }
            10 -> { val session = container.sessionProvider.value as SessionProvider; UserDataSource(session) }
            11 -> {
                val ctx = container.context
                // The tracker's first argument is created here on every invocation, from the
                // context and a zero byte, instead of being taken from the container.
                val userProvider = n(ctx, 0.toByte())
                AnalyticsTracker(userProvider, container.metricsProvider.value as MetricsClient, ctx)
            }
            12 -> { val scoring = container.scoringProvider.value as ScoringClient; ScoringHolder(scoringClient = scoring) }
            // Branches 13 and 27 read the same two providers under the same argument names but
            // build different reporter types, so the caller's cast must match the index it uses.
            13 -> AnalyticsEventReporterImpl(
                analyticsEvents = container.analyticsEventProvider.value as AnalyticsEvents,
                eventsAnalytics = container.analyticsProvider.value as AnalyticsTracker
            )
            // The SberPay branch and the SBP branch 19 take the same four inputs: logger, payment
            // repository, back URL provider and active purchase repository. Changing one branch's
            // inputs leaves the other untouched.
            14 -> { val paymentRepo = container.paymentDataProvider.value as PaymentDataSource; val url = container.urlProvider.value as BackUrlProvider; val activeRepo = container.activePurchaseDataProvider.value as ActivePurchaseDataSource; SberPayInteractor(logger = container.loggerProvider.value as PayLogger, paymentRepository = paymentRepo, backUrlRepository = url, activePurchaseRepository = activeRepo) }
            // Seven inputs are gathered and then passed by name, with the context read last. A
            // throw from any provider aborts the branch before AnalyticsDataSource exists.
            15 -> { val sandbox = container.sandboxProvider.value as SandboxRepository; val appVer = container.appVersionProvider.value as AppVersionSource; val sdkInfo = container.sdkInfoProvider.value as SdkInfoSource; val operationId = container.operationIdDataProvider.value as OperationIdDataSource; val analytics = container.analyticsProvider.value as AnalyticsTracker; val user = container.userSourceProvider.value as UserDataSource; val ctx = container.context; AnalyticsDataSource(sandboxRepository = sandbox, appVersionRepository = appVer, sdkInfoRepository = sdkInfo, operationIdRepository = operationId, eventsAnalytics = analytics, userSource = user, context = ctx) }
            // A fresh MetricsIdentifier is created on each call instead of coming from the
            // container. The arguments are positional: connection, identifier, scoring, holder,
            // network config, context. Reordering the vals is harmless, but reordering the
            // arguments is not.
            16 -> { val connection = container.connectionProvider.value as ConnectionProvider; val id = MetricsIdentifier(); val scoring = container.scoringProvider.value as ScoringClient; val ctx = container.context; val holder = container.anonymousSessionProvider.value as AnonymousSessionHolder; val networkConfig = container.networkConfigProvider.value as NetworkConfig; AnonymousSessionFactory(connection, id, scoring, holder, networkConfig, ctx) }
            17 -> { val session = container.sessionProvider.value as SessionProvider; UserUrlProvider(session) }
            // The cache, the local source and the formatter are passed positionally in that order
            // to PublicKeyComposer.
            18 -> { val cache = container.publicKeyCacheProvider.value as PublicKeyCache; val storage = container.publicKeyLocalSourceProvider.value as PublicKeyLocalSource; val formatter = container.publicKeyFormatterProvider.value as PublicKeyFormatter; PublicKeyComposer(cache, storage, formatter) }
            19 -> { val paymentRepo = container.paymentDataProvider.value as PaymentDataSource; val back = container.urlProvider.value as BackUrlProvider; val activeRepo = container.activePurchaseDataProvider.value as ActivePurchaseDataSource; SbpInteractor(logger = container.loggerProvider.value as PayLogger, paymentRepository = paymentRepo, backUrlRepository = back, activePurchaseRepository = activeRepo) }
            20 -> { val keys = container.signatureKeysProvider.value as SignatureKeys; val marker = container.signatureMarkerProvider.value as SignatureMarker; SignatureDependencies(logger = container.loggerProvider.value as PayLogger, signatureKeyRepository = keys, signatureMarker = marker) }
            // The wrapped settings object is built here from the context and a fixed integer, so
            // each invocation gets its own instance, not one shared with other branches.
            21 -> { val bank = BankSettingsSource(com.google.firebase.crashlytics.internal.settings.a(container.context, 13)); bank }
            // The product data and logger values are read only for their casts, and the mapper is
            // then built with no arguments.
            22 -> { container.productDataProvider.value as ProductDataSource; container.loggerProvider.value as PayLogger; ProductDomainMapper() }
            23 -> { val purchase = container.purchaseResultDataProvider.value as PurchaseResultDataSource; PurchaseResultInteractor(purchaseResultRepository = purchase) }
            // Returns a property of an object obtained from the context instead of constructing
            // anything in this branch.
            24 -> MetricsStorage.c.a(container.context).b
            25 -> DialogRouter(navigation = container.navigationProvider.value as Navigation)
            // Fourteen values are passed positionally, and the order differs from the order in
            // which they are read. For example, theme is read thirteenth but passed eleventh,
            // before navigationConfig and analyticsSettings. The argument list must therefore
            // follow PayComponent's parameter order, not the val order.
            26 -> { val purchaseRepo = container.purchaseDataProvider.value as PurchaseDomainRepository; val purchaseMapper = container.purchaseDomainMapperProvider.value as PurchaseDomainMapper; val purchaseService = container.purchaseDomainServiceProvider.value as PurchaseDomainService; val productService = container.productDomainServiceProvider.value as ProductDomainService; val productMapper = container.productDomainMapperProvider.value as ProductDomainMapper; val activePurchase = container.activePurchaseDomainProvider.value as ActivePurchaseDomain; val purchaseResult = container.purchaseResultDomainProvider.value as PurchaseResultDomain; val operationId = container.operationIdDomainProvider.value as OperationIdDomain; val userStore = container.userStoreProvider.value as UserStore; val scoringHolder = container.scoringHolderProvider.value as ScoringHolder; val navigationConfig = container.navigationConfigProvider.value as NavigationConfig; val analyticsSettings = container.analyticsSettingsProvider.value as AnalyticsSettings; val theme = container.themeRepository.value as ThemeRepository; val logger = container.loggerProvider.value as PayLogger; PayComponent(purchaseRepo, purchaseMapper, purchaseService, productService, productMapper, activePurchase, purchaseResult, operationId, userStore, scoringHolder, theme, navigationConfig, analyticsSettings, logger) }
            27 -> { val events = container.analyticsEventProvider.value as AnalyticsEvents; val analytics = container.analyticsProvider.value as AnalyticsTracker; AnalyticsEventReporter(analyticsEvents = events, eventsAnalytics = analytics) }
            // Returns a List rather than a single object. The entries keep the order of the
            // resource ids below.
            28 -> {
                // Reads the bundled certificates as text and drops empty ones
                val ctx = container.context
                // Seven resource ids are listed, but the filter can shorten the result. If one
                // resource reads as empty, six entries come back and later ones shift position. A
                // missing id makes openRawResource throw Resources.NotFoundException, which fails
                // the whole branch.
                listOf(
                    R.raw.ministry_of_digital_root,
                    R.raw.ministry_of_digital_sub,
                    R.raw.harica_dv_tls_rsa,
                    R.raw.harica_tls_rsa_root,
                    R.raw.mail_ru_infrastructure_root,
                    R.raw.vk_ca,
                    R.raw.vk_mail_ca
                ).map { resId ->
                    ctx.resources.openRawResource(resId).use {
                        // use closes each stream once the read returns or throws, so a failure on
                        // one resource still releases it. The reader decodes the bytes as UTF-8.
                        org.chromium.support_lib_boundary.util.b.v(InputStreamReader(it, Charsets.UTF_8))
                    }
                }.filter { it.isNotEmpty() }
            }
            else -> FallbackRouter(navigation = container.navigationProvider.value as Navigation)
        }
    }
