/*
 * Stand-in for rxhttp.wrapper.param.FormParam of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. A POST with a url-encoded form body,
 * or a multipart form once a file has been added.
 */
package rxhttp.wrapper.param;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import rxhttp.wrapper.entity.UpFile;

public class FormParam extends Param<FormParam> {

    private final List<UpFile> files = new ArrayList<>();

    public FormParam(String url) {
        super(url);
    }

    public FormParam addFile(UpFile file) {
        files.add(file);
        return this;
    }

    @Override
    public Request buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> param : params) {
                multipart.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
            for (UpFile upFile : files) {
                File file = upFile.getFile();
                // The type is guessed from the file name; unknown names go as octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(upFile.getKey(), file.getName(), RequestBody.create(file, mediaType));
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).headers(headers.build()).post(body).build();
    }
}
