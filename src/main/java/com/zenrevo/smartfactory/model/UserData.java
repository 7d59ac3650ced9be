/*
 * Mutable pair of strings, web_key and fileName, each stored and returned unchanged through its
 * getter and setter, and null until set.
 */
package com.zenrevo.smartfactory.model;

public class UserData {
    private String web_key;
    private String fileName;

    public String getWeb_key() {
        return web_key;
    }

    public void setWeb_key(String web_key) {
        this.web_key = web_key;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
