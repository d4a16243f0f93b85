/*
 * Destination for one export: open a stream, write into it, then commit with the outcome.
 */
package com.prisario.photoeditor.manager.export;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface OutputTarget {

    OutputStream openOutputStream() throws FileNotFoundException;

    void commit(OutputStream outputStream, boolean success);

}
