/*
 * Write-only request body holding the web key, a user id, and the location type and entity ids. It
 * has no getters, so only serialization reads it.
 */
package com.zenrevo.smartfactory.model;

/**
 * Body of m_getrespperson.
 */
public class GetRespPerData {
    private String web_key;
    private String userId;
    private String loctypeId;
    private String entityId;

    public void setWeb_key(String web_key) {
        this.web_key = web_key;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoctypeId(String loctypeId) {
        this.loctypeId = loctypeId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
