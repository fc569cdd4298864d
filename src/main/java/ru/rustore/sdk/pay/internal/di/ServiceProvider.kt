/*
 * Creates argument-free SDK objects, one kind per index, so each of the thirty shared instances in
 * the companion can act as a `() -> Any` factory. invoke builds a new object on every call, and
 * the shared instances hold only their index. Any caching of the result therefore happens outside
 * this class. Indices 8 and 25 assign one property after construction before returning, and index
 * 27 passes a newly made r(8) to its constructor.
 */
package ru.rustore.sdk.pay.internal.di

import androidx.emoji2.text.r

import kotlin.collections.s
import kotlin.jvm.internal.Lambda

import ru.rustore.sdk.pay.internal.purchase.product.data.ProductPurchaseResponseMapper

/**
 * Creates the dependency without constructor arguments that is selected by [index].
 */
class ServiceProvider(arity: Int, @JvmField val index: Int) : Lambda<Any>(arity), () -> Any {

    /**
     * Index 29 and any value not listed, such as 30 or -1, reach the final branch and produce a
     * CardDataMapper. An out-of-range index never fails here; it yields that mapper.
     */
    override fun invoke(): Any = when (index) {
        0 -> ru.rustore.sdk.pay.internal.purchase.product.domain.ProductPurchaseMapper()
        1 -> ru.rustore.sdk.pay.internal.network.ssl.SslCertificatesProvider()
        2 -> ru.rustore.sdk.pay.internal.network.NetworkClientConfig()
        3 -> ProductPurchaseResponseMapper()
        4 -> ru.rustore.sdk.pay.internal.purchase.active.data.ActivePurchaseDataSource()
        5 -> ru.rustore.sdk.pay.internal.user.data.UserDataSource()
        6 -> ru.rustore.sdk.pay.internal.network.session.anonymous.AnonymousSessionStorage()
        7 -> ru.rustore.sdk.pay.internal.product.data.ProductResponseMapper()
        8 -> {
            val mapper = ru.rustore.sdk.pay.internal.purchase.active.data.ActivePurchaseMapper()
            // The filter is set after construction, so every mapper returned for index 8 starts
            // with ActivePurchaseFilter.DEFAULT, whatever its constructor left there.
            mapper.filter = ru.rustore.sdk.pay.internal.purchase.active.domain.ActivePurchaseFilter.DEFAULT
            mapper
        }
        9 -> ru.rustore.sdk.pay.internal.purchase.application.data.ApplicationPurchaseMapper()
        10 -> ru.rustore.sdk.pay.internal.time.data.TimeDataSource()
        11 -> ru.rustore.sdk.pay.internal.network.publickey.data.PublicKeyResponseMapper()
        12 -> ru.rustore.sdk.pay.internal.network.session.SessionStorage()
        13 -> ru.rustore.sdk.pay.internal.coupon.data.datasource.CouponLocalDataSource()
        14 -> ru.rustore.sdk.pay.internal.time.data.TimeMapper()
        15 -> ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodMapper()
        16 -> ru.rustore.sdk.pay.internal.presentation.mapper.UiMessageMapper()
        17 -> ru.rustore.sdk.pay.internal.network.publickey.data.PublicKeyMapper()
        18 -> ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodResponseMapper()
        19 -> ru.rustore.sdk.pay.internal.purchase.product.data.ProductPurchaseRequestMapper()
        20 -> ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodRequestMapper()
        21 -> ru.rustore.sdk.pay.internal.network.publickey.data.PublicKeyRequestMapper()
        22 -> ru.rustore.sdk.pay.internal.network.signature.SignatureValidator()
        23 -> ru.rustore.sdk.pay.internal.network.session.web.WebSessionStorage()
        24 -> ru.rustore.sdk.pay.internal.presentation.mapper.UiErrorMapper()
        25 -> {
            val cache = ru.rustore.sdk.pay.internal.payment.method.data.PaymentMethodCache()
            // paymentMethods is assigned on each call, so every new cache from index 25 starts
            // from the same value instead of depending on its constructor.
            cache.paymentMethods = s.b
            cache
        }
        26 -> ru.rustore.sdk.pay.internal.network.NetworkErrorMapper()
        // A new r(8) is built on every call, so no two OperationIdDataSource instances made here
        // share that argument object.
        27 -> ru.rustore.sdk.pay.internal.payment.operationid.data.OperationIdDataSource(r(8))
        28 -> ru.rustore.sdk.pay.internal.product.data.ProductRequestMapper()
        else -> ru.rustore.sdk.pay.internal.payment.method.card.data.CardDataMapper()
    }

    /**
     * Each field pairs arity 0, matching the parameterless invoke, with the index whose branch
     * builds the class the field is named after. The index in a field and the branch number must
     * stay in step, or the field would silently produce a different class.
     */
    companion object {
        @JvmField
        val productPurchaseMapper = ServiceProvider(0, 0)

        @JvmField
        val sslCertificatesProvider = ServiceProvider(0, 1)

        @JvmField
        val networkClientConfig = ServiceProvider(0, 2)

        @JvmField
        val productPurchaseResponseMapper = ServiceProvider(0, 3)

        @JvmField
        val activePurchaseDataSource = ServiceProvider(0, 4)

        @JvmField
        val userDataSource = ServiceProvider(0, 5)

        @JvmField
        val anonymousSessionStorage = ServiceProvider(0, 6)

        @JvmField
        val productResponseMapper = ServiceProvider(0, 7)

        @JvmField
        val activePurchaseMapper = ServiceProvider(0, 8)

        @JvmField
        val applicationPurchaseMapper = ServiceProvider(0, 9)

        @JvmField
        val timeDataSource = ServiceProvider(0, 10)

        @JvmField
        val publicKeyResponseMapper = ServiceProvider(0, 11)

        @JvmField
        val sessionStorage = ServiceProvider(0, 12)

        @JvmField
        val couponLocalDataSource = ServiceProvider(0, 13)

        @JvmField
        val timeMapper = ServiceProvider(0, 14)

        @JvmField
        val paymentMethodMapper = ServiceProvider(0, 15)

        @JvmField
        val uiMessageMapper = ServiceProvider(0, 16)

        @JvmField
        val publicKeyMapper = ServiceProvider(0, 17)

        @JvmField
        val paymentMethodResponseMapper = ServiceProvider(0, 18)

        @JvmField
        val productPurchaseRequestMapper = ServiceProvider(0, 19)

        @JvmField
        val paymentMethodRequestMapper = ServiceProvider(0, 20)

        @JvmField
        val publicKeyRequestMapper = ServiceProvider(0, 21)

        @JvmField
        val signatureValidator = ServiceProvider(0, 22)

        @JvmField
        val webSessionStorage = ServiceProvider(0, 23)

        @JvmField
        val uiErrorMapper = ServiceProvider(0, 24)

        @JvmField
        val paymentMethodCache = ServiceProvider(0, 25)

        @JvmField
        val networkErrorMapper = ServiceProvider(0, 26)

        @JvmField
        val operationIdDataSource = ServiceProvider(0, 27)

        @JvmField
        val productRequestMapper = ServiceProvider(0, 28)

        /**
         * Index 29 has no branch of its own and relies on the final branch of invoke, so adding a
         * branch for 29 would change what this field creates.
         */
        @JvmField
        val cardDataMapper = ServiceProvider(0, 29)
    }
}
