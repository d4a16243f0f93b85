/*
 * The source path and settable destination that a file operation reads from its record.
 */
package app.core.fileops.model;

/**
 * Data carried by a file operation item (a picture or video record): the file's path and the
 * path the operation takes it to.
 */
public interface FileModel {

    /** The file's current path. */
    String getPath();

    /** Where a copy, move, rename or transfer puts the file. */
    String getTargetPath();

    /**
     * FileTask puts a free name here when the target is taken.
     */
    void setTargetPath(String targetPath);
}
