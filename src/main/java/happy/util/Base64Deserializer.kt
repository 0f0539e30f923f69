/*
 * Gson deserializer that turns a Base64 text field into a decoded string.
 */
package happy.util

import android.util.Base64
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

// Gson 对 base64 字符串解码
class Base64Deserializer : JsonDeserializer<String> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): String {
        // A null element decodes as empty text; bytes become text in the platform default charset.
        val base64 = json?.asString ?: ""
        val decodeBytes = Base64.decode(base64, Base64.NO_WRAP)
        return String(decodeBytes)
    }
}
