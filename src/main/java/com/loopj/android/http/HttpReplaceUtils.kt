/*
 * Adapts async-http style response handlers to RxHttp requests: get and post copy RequestParams
 * into an RxHttp builder, then choose a subscriber by the handler's type. Both subscribers deliver
 * callbacks on the Android main thread and pass the shared empty header array. The string path
 * always reports status 200 on success, and on failure the HTTP status code or -1. The byte path
 * reports the response's own code on success and -1 on failure.
 */
package com.loopj.android.http

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.io.File
import kotlin.jvm.JvmOverloads
import org.apache.http.message.BasicHeader
import rxhttp.RxHttp
import rxhttp.wrapper.entity.UpFile
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.Param

object HttpReplaceUtils {

    /**
     * Empty array passed as the headers of every callback, so handlers never see real response
     * headers.
     */
    val baseHeader = arrayOf<BasicHeader>()
    /**
     * 错误回调
     */
    fun callBackErrorHandler(e: Throwable, handler: JsonHttpResponseHandler) {
        // Only HttpStatusCodeException carries a status code. Any other failure, such as a network
        // or parsing error, is reported as -1, and the response body is passed as an empty string.
        val code = if (e is HttpStatusCodeException) {
            e.statusCode
        } else {
            -1
        }
        handler.onFailure(code, baseHeader, "", e)
    }

    /**
     * 成功回调
     */
    fun callBackSuccessHandler(s: String?, handler: JsonHttpResponseHandler) {
        // A null body becomes an empty array, so onSuccess never receives null. The status is a
        // fixed 200, not the server's code.
        if (s == null) {
            handler.onSuccess(200, baseHeader, ByteArray(0))
        } else {
            // Kotlin's toByteArray() encodes the string as UTF-8.
            handler.onSuccess(200, baseHeader, s.toByteArray())
        }
    }

    /**
     * 将 RequestParams.FileWrapper 转换为 File
     */
    private fun fileWraperToFile(value: List<RequestParams.FileWrapper>): List<File> {
        // Keeps only each wrapper's file and drops its other fields, so the order of the list is
        // kept.
        return value.map {
            it.file
        }
    }

    /**
     * 以字节数组回调响应数据
     *
     * @param handler 回调
     */
    private fun <T : Param<*>?, R : RxHttp<T, R>?> subscribeByteArray(
        http: RxHttp<T, R>,
        handler: AsyncHttpResponseHandler
    ) {
        // The map step runs before observeOn, so the body is read fully into memory off the main
        // thread. A null body gives null bytes in the pair.
        http.asOkResponse()
            .map { it.code to it.body?.bytes() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response != null) {
                    val code = response.first
                    val byteArray =response.second
                    handler.onSuccess(code, baseHeader, byteArray)
                } else {
                    handler.onFailure(-1, baseHeader, null, Throwable("数据格式错误"))
                }
            }, { throwable ->
                handler.onFailure(-1, baseHeader, null, throwable)
            })
    }

    /**
     * asString emits the body text. Success and error are routed through callBackSuccessHandler
     * and callBackErrorHandler on the main thread.
     */
    private fun <T : Param<*>?, R : RxHttp<T, R>?> subscribeString(
        http: RxHttp<T, R>,
        handler: JsonHttpResponseHandler
    ) {
        http.asString()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ s: String? ->
                callBackSuccessHandler(s, handler)
            }, { throwable: Throwable ->
                callBackErrorHandler(throwable, handler)
            })
    }

    /**
     * 发起一个 get 请求
     * @param url 请求链接
     * @param params RequestParams
     * @param repsoneHandler 未限定返回数据格式
     */
    @JvmOverloads
    fun get(
        url: String,
        params: RequestParams? = null,
        repsoneHandler: ResponseHandlerInterface
    ) {
        // The builder is reassigned after every add call because each call returns the builder to
        // keep using.
        var http = RxHttp.get(url)
        params?.let {
            // A null paramsList is treated as empty. Each pair is added in list order, and a
            // repeated name is added again rather than replaced.
            for (kv in it.paramsList ?: emptyList()) {
                http = http.add(kv.name, kv.value)
            }
        }
        // JsonHttpResponseHandler is checked first, so a handler that is both gets the string
        // callback. A handler that is neither is never subscribed, so no callback fires.
        if (repsoneHandler is JsonHttpResponseHandler) {
            subscribeString(http, repsoneHandler)
        }
        // 目前只支持 JsonHttpResponseHandler | AsyncHttpResponseHandler 中的一种
        else if (repsoneHandler is AsyncHttpResponseHandler) {
            subscribeByteArray(http, repsoneHandler)
        }
    }

    /**
     * 发起一个 post 请求
     * @param url 请求链接
     * @param params RequestParams
     * @param repsoneHandler 未限定返回数据格式
     */
    @JvmOverloads
    fun post(
        url: String,
        params: RequestParams? = null,
        repsoneHandler: ResponseHandlerInterface
    ) {
        // Form fields, single files and file arrays are all added to the same postForm builder, in
        // that order.
        var http = RxHttp.postForm(url)
        params?.let {
            for (kv in it.paramsList ?: emptyList()) {
                http = http.add(kv.name, kv.value)
            }
        }
        // Each entry gives one file under its key, passed by the URI of the wrapper's file.
        params?.fileParams?.let {
            for (kv in it) {
                http = http.addFile(UpFile(kv.key, kv.value.file.toURI()))
            }
        }
        // Each entry adds a whole list of files under one key, converted through fileWraperToFile.
        params?.fileArrayParams?.let {
            for (kv in it) {
                http = http.addFile(kv.key, fileWraperToFile(kv.value))
            }
        }
        // Same dispatch as get: a JsonHttpResponseHandler takes precedence, and a handler of
        // neither type is never subscribed.
        if (repsoneHandler is JsonHttpResponseHandler) {
            subscribeString(http, repsoneHandler)
        } else if (repsoneHandler is AsyncHttpResponseHandler) {
            subscribeByteArray(http, repsoneHandler)
        }
    }
}
