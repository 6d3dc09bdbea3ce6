/*
 * An attachment row that extends ListItem like the other list rows. One instance carries either
 * device-side data (the File, its paths and size) or server-side data (name, description, who
 * added it and when). Fields belonging to the other origin are simply left at null or 0.
 */
package app.model;

import java.io.File;

import app.list.ListItem;

/**
 * One attachment: a file picked or captured on the device (file, path, name, size) or one listed
 * by the server (path, name, who added it and when).
 */
public class FileInfo extends ListItem {

    private String fullPath;
    private String path;
    private String url;
    private String filePath;
    private String fileName;
    private String name;
    private String description;
    private String addedBy;
    private long addedTime;
    /**
     * A plain long as set by the caller; it stays 0 when never set.
     */
    private long size;
    /**
     * The local File of a picked or captured attachment; it is null for entries that only came
     * from the server.
     */
    private File file;

    public String getFullPath() {
        return fullPath;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddedBy() {
        return addedBy;
    }

    /**
     * In seconds; 0 when unknown.
     */
    public long getAddedTime() {
        return addedTime;
    }

    public long getSize() {
        return size;
    }

    public File getFile() {
        return file;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
