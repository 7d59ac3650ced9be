/*
 * Groups three RespPerson entries, one each for respPerson, sftyCoordinator and lineManager, with
 * a status string and an errorCode string. All are plain fields behind getters and setters, so any
 * slot may be null and nothing links errorCode to status.
 */
package com.zenrevo.smartfactory.model;

public class RespPerData {
    /**
     * The three slots share one type, so the same RespPerson object can be stored in more than one
     * of them, and a change made through one getter then shows through the others.
     */
    private RespPerson respPerson;
    private RespPerson sftyCoordinator;
    private RespPerson lineManager;
    private String errorCode;
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public RespPerson getRespPerson() {
        return respPerson;
    }

    public void setRespPerson(RespPerson respPerson) {
        this.respPerson = respPerson;
    }

    public RespPerson getSftyCoordinator() {
        return sftyCoordinator;
    }

    public void setSftyCoordinator(RespPerson sftyCoordinator) {
        this.sftyCoordinator = sftyCoordinator;
    }

    public RespPerson getLineManager() {
        return lineManager;
    }

    public void setLineManager(RespPerson lineManager) {
        this.lineManager = lineManager;
    }

    /**
     * Non-static inner class holding four strings; direct construction needs an enclosing
     * instance, as in resp.new RespPerson().
     */
    public class RespPerson {
        private String respId;
        private String locTypeId;
        private String respPerName;
        private String respPerEmail;

        public String getRespId() {
            return respId;
        }

        public void setRespId(String respId) {
            this.respId = respId;
        }

        public String getLocTypeId() {
            return locTypeId;
        }

        public void setLocTypeId(String locTypeId) {
            this.locTypeId = locTypeId;
        }

        public String getRespPerName() {
            return respPerName;
        }

        public void setRespPerName(String respPerName) {
            this.respPerName = respPerName;
        }

        public String getRespPerEmail() {
            return respPerEmail;
        }

        public void setRespPerEmail(String respPerEmail) {
            this.respPerEmail = respPerEmail;
        }
    }
}
