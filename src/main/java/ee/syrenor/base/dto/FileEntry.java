/*
 * Serializable record of a file's name, path and timestamp, fixed in the constructor and read
 * through getters.
 */
package ee.syrenor.base.dto;

import java.io.Serializable;

public class FileEntry implements Serializable {

    private static final long serialVersionUID = -1455234336409554137L;

    /**
     * Stored as given; the class attaches no unit to it.
     */
    private long timeStamp;

    private String fileName;

    private String filePath;

    /**
     * No checks: a null name or path is stored and printed as null.
     */
    public FileEntry(long timeStamp,String fileName,String filePath) {
        this.timeStamp = timeStamp;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "FileEntry{" +
                "timeStamp=" + timeStamp +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
