package com.zenrevo.smartfactory.model;

/**
 * One user found by the directory search.
 */
public class AssignedData {
    private String assignedMail;

    public String getAssignedMail() {
        return assignedMail;
    }

    public void setAssignedMail(String assignedMail) {
        this.assignedMail = assignedMail;
    }
}
