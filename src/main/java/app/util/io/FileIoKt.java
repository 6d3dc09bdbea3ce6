/*
 * Static entry points that pass every argument unchanged to FileReadWrite for reading lines or
 * text and to FilesBase for deleting a file, returning their results.
 */
package app.util.io;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

public final class FileIoKt extends FilesBase {

    public static final List readLines(File file, Charset charset, int limit, Object offset) {
        return FileReadWrite.readLines(file, charset, limit, offset);
    }

    public static final String readText(File file, Charset charset, int limit, Object offset) {
        return FileReadWrite.readText(file, charset, limit, offset);
    }

    public static boolean delete(File file) {
        return FilesBase.delete(file);
    }
}
