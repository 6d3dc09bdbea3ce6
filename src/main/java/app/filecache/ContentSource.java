/*
 * Source of content that can be streamed, named and turned into a report file entry.
 */
package app.filecache;

import java.io.InputStream;

import app.report.Report;

interface ContentSource {
    InputStream openStream();

    String getName();

    Report.Files.Entry buildResult();
}
