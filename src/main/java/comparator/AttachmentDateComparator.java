package comparator;

import java.util.Comparator;

import app.model.FileInfo;

/**
 * Puts the newest attachment first.
 */
public class AttachmentDateComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo lhs, FileInfo rhs) {
        // The arguments are swapped to sort by added time, newest first. For example, times 200
        // and 100 give 200 first.
        return Long.compare(rhs.getAddedTime(), lhs.getAddedTime());
    }
}
