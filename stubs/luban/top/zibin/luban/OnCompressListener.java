// Stand-in for the Luban library's callback: told on the main thread how compressing goes.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
