package files;

/**
 * File name helpers.
 */
public class FileExtensions {

    /**
     * The text after the last dot of a file name, or "" when it has none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }

    /**
     * The last segment of a path or URI.
     */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
