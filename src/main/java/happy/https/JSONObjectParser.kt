/*
 * Turns an HTTP response body into a JSONObject, logging the response first.
 */
package happy.https

import okhttp3.Response
import org.json.JSONObject
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.exception.ExceptionHelper
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.LogUtil

@Parser(name = "JSONObject")
class JSONObjectParser : AbstractParser<JSONObject>() {
    override fun onParse(response: Response): JSONObject {
        // This call returns the body, or throws for an unsuccessful response before anything is
        // logged or parsed.
        val body = ExceptionHelper.throwIfFatal(response)
        LogUtil.log(response, isOnResultDecoder(response), null)
        return JSONObject(body.string())
    }
}
