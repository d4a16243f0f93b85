/*
 * Receives batch results: success when any file was saved, plus the saved paths.
 */
package com.prisario.photoeditor.manager.export;

import java.util.ArrayList;

public interface SaveBatchListener {
    void onBatchSaved(boolean success, ArrayList<String> filePaths);
}
