/*
 * Wraps one file on disk as a content source and turns it into a report entry that holds the
 * file's bytes gzip-compressed in memory under the given key. buildResult calls readCompressed,
 * which opens the file through openStream, copies it in 8 KB chunks into a GZIP stream backed by a
 * byte array, and returns that array. A missing path, a directory or an I/O error yields null, and
 * buildResult then returns null instead of an entry.
 */
package app.filecache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import app.report.Report;

class CompressedFileSource implements ContentSource {
    private final String key;
    private final String name;
    private final File file;

    CompressedFileSource(String key, String name, File file) {
        this.key = key;
        this.name = name;
        this.file = file;
    }

    private byte[] readCompressed() {
        byte[] buffer = new byte[8192];
        try (InputStream inputStream = openStream();
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
            // The output streams already exist at this point; a null resource is skipped on close,
            // so returning here still closes them.
            if (inputStream == null) return null;
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                gzipOutputStream.write(buffer, 0, bytesRead);
            }
            // finish writes the gzip trailer into the byte array; reading the array before this
            // would give truncated data.
            gzipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public InputStream openStream() {
        // Missing paths and directories give null rather than an exception, which readCompressed
        // treats as no content.
        if (!file.exists() || !file.isFile()) return null;
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Report.Files.Entry buildResult() {
        byte[] compressedBody = readCompressed();
        return compressedBody != null ? Report.Files.Entry.builder()
                .setContents(compressedBody)
                .setKey(key)
                .build() : null;
    }
}
