package com.prisario.photoeditor.manager.export;

/**
 * filePath is the intended absolute path, reported even when saving failed.
 */
public interface SaveListener {
    /**
     * 保存完成回调
     *
     * @param success  是否成功
     * @param filePath 文件路径
     */
    void onSaved(boolean success, String filePath);
}
