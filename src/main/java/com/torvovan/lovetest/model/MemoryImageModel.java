package com.torvovan.lovetest.model;

import java.io.Serializable;

/**
 * One image of a memory, filled by Gson from the "images" list of memories.php.
 */
public class MemoryImageModel implements Serializable {
    private String url;
    private String filename;

    public String getUrl() {
        return url;
    }

    /**
     * Name of the file under the memory's storage folder.
     */
    public String getFilename() {
        return filename;
    }
}
