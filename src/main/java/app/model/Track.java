package app.model;

import app.list.ListItem;

/**
 * An action item of a work stream: Genre is the description, TrackNo the id, Rating the state.
 */
public class Track extends ListItem {
    private int attachmentCount;
    private String teamName;
    private int boardId;
    private int position;
    private int channels;
    private long dueDate;
    private int rating;
    private String artist;
    private String title;
    private String album;
    private int year;
    private String path;
    private int sampleRate;
    private int trackNo;
    private int size;
    private int bitrate;
    private String genre;
    private int plays;
    private int discNo;
    private String uri;

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public void setTrackNo(int trackNo) {
        this.trackNo = trackNo;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setPlays(int plays) {
        this.plays = plays;
    }

    public int getDiscNo() {
        return discNo;
    }

    public void setDiscNo(int discNo) {
        this.discNo = discNo;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * The owner's first and last name, or "" when neither is known.
     */
    public String displayName() {
        String name = "";
        if (album != null) {
            name = album;
        }
        if (artist != null) {
            name += " " + artist;
        }
        return name.trim();
    }
}
