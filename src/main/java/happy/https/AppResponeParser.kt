/*
 * Parses a response as an AppResponse wrapping the requested type and returns only its data,
 * turning any other outcome into a ParseException.
 */
package happy.https

import com.google.gson.internal.`$Gson$Preconditions`
import com.google.gson.internal.`$Gson$Types`
import happy.entity.AppResponse
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser

@Parser(name = "Response", wrappers = [List::class])
open class AppResponeParser<T> : AbstractParser<T> {
    protected constructor() : super() {}
    constructor(type: Type) : super(type) {
        // The type is null-checked and canonicalized so onParse can nest it inside AppResponse.
        mType = `$Gson$Types`.canonicalize(`$Gson$Preconditions`.checkNotNull(type))
    }

    override fun onParse(response: Response): T {
        val appResponse: AppResponse<T> = convert(response, ParameterizedTypeImpl.get(AppResponse::class.java, mType))
        val t = appResponse.data
        // Both conditions are required; for example, code 1 with null data still throws, carrying
        // the code as a string and msg.
        if (appResponse.code == 1 && t != null) {
            return t
        }else{
            throw ParseException(appResponse.code.toString(), appResponse.msg, response)
        }
    }
}
