package com.zenrevo.smartfactory.model;

/**
 * Answer of m_uploadprodfile: the name the upload host stored the file under.
 */
public class MyResponse {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
