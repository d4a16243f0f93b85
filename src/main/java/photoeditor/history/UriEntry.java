/*
 * Pairs an original URI with a temporary one. release deletes the file at the temporary URI's path
 * if it exists, which EditHistory triggers when it clears its redo stack.
 */
package photoeditor.history;

import android.net.Uri;

import java.io.File;

/**
 * 编辑功能的代用URI实体对象，具有uri的释放能力
 */
public class UriEntry implements Releasable {
    // 原图地址与临时文件地址
    private Uri originalUri, tempUri;

    public UriEntry(Uri originalUri, Uri tempUri) {
        this.originalUri = originalUri;
        this.tempUri = tempUri;
    }

    public Uri getTempUri() {
        return tempUri;
    }

    public Uri getOriginalUri() {
        return this.originalUri;
    }

    @Override
    public void release() {
        File file = new File(tempUri.getPath());
        if (file.exists()) file.delete(); // 删除临时文件
    }
}
