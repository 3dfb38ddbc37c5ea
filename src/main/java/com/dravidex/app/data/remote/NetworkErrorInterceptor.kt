/*
 * Rewrites any IOException raised while the request travels down the rest of the chain into a new
 * IOException whose message is localized text picked by the exception's type. The original
 * exception stays attached as the cause, and successful responses pass through untouched.
 */
package com.dravidex.app.data.remote

import com.dravidex.app.ui.i18n.L10n
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 将底层网络异常（域名不可解析 / 连接失败 / 超时 / SSL / 其他 IO 异常）按类型改写为
 * 本地化的友好提示，原异常作为 cause 保留，避免把 `java.net.UnknownHostException` 这类
 * 原始异常信息直接展示给用户。
 */
class NetworkErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            // The wrapper is still an IOException, so callers' existing IO error handling keeps
            // working, and the original can be read back through the cause.
            throw IOException(friendlyMessage(e), e)
        }
    }

    private fun friendlyMessage(e: IOException): String = when (e) {
        is UnknownHostException -> L10n.t("net_unknown_host")
        is ConnectException -> L10n.t("net_connect_retry")
        is SocketTimeoutException -> L10n.t("net_timeout_retry")
        is SSLException -> L10n.t("net_ssl_retry")
        else -> L10n.t("net_unknown_retry")
    }
}
