/*
 * Stand-in for top.zibin.luban.OnCompressListener of Luban (top.zibin:Luban), which no registry
 * serves (the served fork io.github.lucksiege:compress changed these callbacks' parameters): the
 * events of compressing one image.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
