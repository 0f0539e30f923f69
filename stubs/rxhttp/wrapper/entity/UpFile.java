/*
 * Stand-in for rxhttp.wrapper.entity.UpFile of the RxHttp library
 * (com.github.liujingxing.rxhttp), which no registry serves. A file to upload under a form key.
 */
package rxhttp.wrapper.entity;

import java.io.File;
import java.net.URI;

public class UpFile {

    private final String key;
    private final File file;

    /** uri must be a file: URI, as File.toURI gives. */
    public UpFile(String key, URI uri) {
        this.key = key;
        this.file = new File(uri);
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
