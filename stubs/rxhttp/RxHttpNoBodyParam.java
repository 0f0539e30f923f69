/*
 * Stand-in for rxhttp.RxHttpNoBodyParam of the RxHttp library (com.github.liujingxing.rxhttp),
 * which no registry serves; rxhttp-compiler generates it in the real build. The builder that
 * RxHttp.get returns: its params go into the query string.
 */
package rxhttp;

import rxhttp.wrapper.param.NoBodyParam;

public class RxHttpNoBodyParam extends RxHttp<NoBodyParam, RxHttpNoBodyParam> {

    public RxHttpNoBodyParam(NoBodyParam param) {
        super(param);
    }
}
