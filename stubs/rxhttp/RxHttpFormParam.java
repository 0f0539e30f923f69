/*
 * Stand-in for rxhttp.RxHttpFormParam of the RxHttp library (com.github.liujingxing.rxhttp),
 * which no registry serves; rxhttp-compiler generates it in the real build. The builder that
 * RxHttp.postForm returns: a form body, multipart once a file is added.
 */
package rxhttp;

import java.io.File;
import java.util.List;

import rxhttp.wrapper.entity.UpFile;
import rxhttp.wrapper.param.FormParam;

public class RxHttpFormParam extends RxHttp<FormParam, RxHttpFormParam> {

    public RxHttpFormParam(FormParam param) {
        super(param);
    }

    public RxHttpFormParam addFile(UpFile file) {
        param.addFile(file);
        return this;
    }

    /** Every file is sent under the same key. */
    public RxHttpFormParam addFile(String key, List<? extends File> files) {
        for (File file : files) {
            param.addFile(new UpFile(key, file.toURI()));
        }
        return this;
    }
}
