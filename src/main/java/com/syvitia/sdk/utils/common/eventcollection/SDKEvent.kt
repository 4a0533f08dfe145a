/*
 * Holds the four text fields of a failure event (code, host, path, msg), fills them from an
 * exception, an HTTP status, an error string or a URL, and turns them into a JSONObject.
 * sensitiveData rewrites every field in place through SensitiveUtils.process, so calling it before
 * toJson gives the processed values.
 */
package com.syvitia.sdk.utils.common.eventcollection

import android.text.TextUtils
import com.syvitia.util.SensitiveUtils
import java.net.URL
import org.json.JSONObject

class SDKEvent {
    var code: String? = null
    var host: String? = null
    var path: String? = null
    var msg: String? = null

    fun sensitiveData() {
        code = SensitiveUtils.process(code)
        host = SensitiveUtils.process(host)
        path = SensitiveUtils.process(path)
        msg = SensitiveUtils.process(msg)
    }

    fun setException(exception: Throwable) {
        code = "e_" + exception.javaClass.name
    }

    fun setHTTPCode(httpCode: Int) {
        this.code = "http_$httpCode"
    }

    fun setError(error: String) {
        code = "e_$error"
    }

    fun setURL(urlStr: String) {
        try {
            setURL(URL(urlStr))
        } catch (ignored: Exception) {
            // A string that URL cannot parse is kept whole as the host, and path keeps its earlier
            // value.
            host = urlStr
        }
    }

    fun setURL(url: URL) {
        val host = url.host
        // When the URL has no host part, the whole URL goes into host and path is left unchanged.
        if (TextUtils.isEmpty(host)) {
            this.host = url.toString()
            return
        }
        this.host = host
        val path = url.toString()
        val index = path.indexOf(host) + host.length
        this.path = path.substring(index)
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("code", code)
        json.put("host", host)
        json.put("path", path)
        json.put("msg", msg)
        return json
    }
}
