/*
 * Plain holder made of an outer object with a web key and one SaveObj, serialized with
 * Utils.getGson(). Queue items are stored as JSON in "localobs". GlobalModel.removeLocalObsData
 * also matches them by their JSON, so two items with all fields equal count as the same item.
 */
package com.zenrevo.smartfactory.model;

/**
 * Body of m_addObservation and m_updateObservation, and one item of the local upload queue.
 */
public class AddObservationData {
    /**
     * WatchObservation fills this through its webKey hook, so the key depends on the tour that
     * queued the item.
     */
    private String web_key;
    /**
     * Null until setSaveObj is called. WatchObservation sets it before adding the item to the
     * queue.
     */
    private SaveObj saveObj;

    public String getWeb_key() {
        return web_key;
    }

    public void setWeb_key(String web_key) {
        this.web_key = web_key;
    }

    public SaveObj getSaveObj() {
        return saveObj;
    }

    public void setSaveObj(SaveObj saveObj) {
        this.saveObj = saveObj;
    }

    /**
     * syncState: 0 a new observation (before picture to upload), 1 an update without a picture,
     * 2 an update with a new after picture.
     */
    public class SaveObj {
        /**
         * When closing, this is copied from the observation being shown.
         */
        private String obsid;
        private String obstype;
        private String zone;
        private String place;
        private String subject;
        private String details;
        /**
         * Date fields are boxed Long epoch milliseconds, so an unset date stays null rather than
         * 0.
         */
        private Long dateofobs;
        private String factory_ref;
        private String locTypeId;
        private String entityId;
        private String hzTypeId;
        private String hzSubTypeId;
        private String respid;
        private String sftyCoordinatorId;
        private String lineManagerId;
        private String severity;
        /**
         * Picture fields hold file names, not image data.
         */
        private String beforesnap;
        private String actiondetails;
        /**
         * A closing stores the signed-in user's displayable id here.
         */
        private String actiontakenby;
        /**
         * A closing sets this to the picked file's name, or to empty text when no picture exists.
         */
        private String aftersnap;
        /**
         * Set to the device time when the closing is queued, not when it is sent.
         */
        private Long dateofclosure;
        private Long plannedclosure;
        /**
         * A closing sets "close". WatchObservation compares against that word ignoring letter
         * case.
         */
        private String status;
        /**
         * A primitive int, so an item built without setSyncState reads as state 0.
         */
        private int syncState;

        public String getObsid() {
            return obsid;
        }

        public void setObsid(String obsid) {
            this.obsid = obsid;
        }

        public String getObstype() {
            return obstype;
        }

        public void setObstype(String obstype) {
            this.obstype = obstype;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public Long getDateofobs() {
            return dateofobs;
        }

        public void setDateofobs(Long dateofobs) {
            this.dateofobs = dateofobs;
        }

        public String getFactory_ref() {
            return factory_ref;
        }

        public void setFactory_ref(String factory_ref) {
            this.factory_ref = factory_ref;
        }

        public String getLocTypeId() {
            return locTypeId;
        }

        public void setLocTypeId(String locTypeId) {
            this.locTypeId = locTypeId;
        }

        public String getEntityId() {
            return entityId;
        }

        public void setEntityId(String entityId) {
            this.entityId = entityId;
        }

        public String getHzTypeId() {
            return hzTypeId;
        }

        public void setHzTypeId(String hzTypeId) {
            this.hzTypeId = hzTypeId;
        }

        public String getHzSubTypeId() {
            return hzSubTypeId;
        }

        public void setHzSubTypeId(String hzSubTypeId) {
            this.hzSubTypeId = hzSubTypeId;
        }

        public String getRespid() {
            return respid;
        }

        public void setRespid(String respid) {
            this.respid = respid;
        }

        public String getSftyCoordinatorId() {
            return sftyCoordinatorId;
        }

        public void setSftyCoordinatorId(String sftyCoordinatorId) {
            this.sftyCoordinatorId = sftyCoordinatorId;
        }

        public String getLineManagerId() {
            return lineManagerId;
        }

        public void setLineManagerId(String lineManagerId) {
            this.lineManagerId = lineManagerId;
        }

        public String getSeverity() {
            return severity;
        }

        public void setSeverity(String severity) {
            this.severity = severity;
        }

        public String getBeforesnap() {
            return beforesnap;
        }

        public void setBeforesnap(String beforesnap) {
            this.beforesnap = beforesnap;
        }

        public String getActiondetails() {
            return actiondetails;
        }

        public void setActiondetails(String actiondetails) {
            this.actiondetails = actiondetails;
        }

        public String getActiontakenby() {
            return actiontakenby;
        }

        public void setActiontakenby(String actiontakenby) {
            this.actiontakenby = actiontakenby;
        }

        public String getAftersnap() {
            return aftersnap;
        }

        public void setAftersnap(String aftersnap) {
            this.aftersnap = aftersnap;
        }

        public Long getDateofclosure() {
            return dateofclosure;
        }

        public void setDateofclosure(Long dateofclosure) {
            this.dateofclosure = dateofclosure;
        }

        public Long getPlannedclosure() {
            return plannedclosure;
        }

        public void setPlannedclosure(Long plannedclosure) {
            this.plannedclosure = plannedclosure;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getSyncState() {
            return syncState;
        }

        /**
         * No range check is made here. WatchObservation passes only 1 or 2.
         */
        public void setSyncState(int syncState) {
            this.syncState = syncState;
        }
    }
}
