/*
 * Holds a response shaped as a status string plus an array of Data records, each record carrying
 * string fields, boxed Long times, one nested Details object and arrays of Assignees and
 * ActionHistory entries. Every member is a plain field behind a getter and setter, with no
 * validation, defaults or derived values, so whatever a caller or deserializer stores is returned
 * unchanged. The nested types are non-static inner classes, so Java code creating one directly
 * needs an enclosing ObservationData, as in obs.new Data(). Fields and accessors are interleaved
 * in no particular order, which Java allows since declaration order does not affect field access.
 */
package com.zenrevo.smartfactory.model;

public class ObservationData {

    private String status;
    /**
     * Stays null until setData is called; the getter hands back this same array, not a copy, so
     * writing into the returned array changes what later callers of getData see.
     */
    private Data [] data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Data[] getData() {
        return data;
    }

    public void setData(Data[] data) {
        this.data = data;
    }

    /**
     * Inner class, not static: each Data instance is tied to the ObservationData that created it,
     * though none of its methods read the outer object.
     */
    public class Data{
        private String obsid;
        private String subject;
        private String beforesnap;
        private String doctype;
        /**
         * A single nested Details object, unlike actionHistory and assignees, which are arrays.
         */
        private Details details;
        private String actiondetails;
        private String aftersnap;
        /**
         * Boxed Long so an absent value stays null; assigning getPlannedclosure() to a primitive
         * long while it is null throws NullPointerException, and the same holds for tstamp and
         * dateofobs.
         */
        private Long plannedclosure;
        private String respid;
        private String obstype;
        private String severity;
        private String status;
        private String place;
        /**
         * These fields are all plain Strings with no check or conversion, so an empty or malformed
         * value is kept exactly as stored.
         */
        private String locationid;

        public String getLocationtypeid() {
            return locationtypeid;
        }

        public void setLocationtypeid(String locationtypeid) {
            this.locationtypeid = locationtypeid;
        }

        /**
         * Like assignees, this array has no size limit and may be null or empty; getActionHistory
         * returns the stored reference itself.
         */
        private ActionHistory[] actionHistory;

        public String getLocationid() {
            return locationid;
        }

        public void setLocationid(String locationid) {
            this.locationid = locationid;
        }

        private String locationtypeid;

        public String getHazardtypeid() {
            return hazardtypeid;
        }

        public void setHazardtypeid(String hazardtypeid) {
            this.hazardtypeid = hazardtypeid;
        }

        public String getHazardsubtypeid() {
            return hazardsubtypeid;
        }

        public void setHazardsubtypeid(String hazardsubtypeid) {
            this.hazardsubtypeid = hazardsubtypeid;
        }

        private String hazardtypeid;
        private String hazardsubtypeid;

        public String getLocationEntityId() {
            return locationEntityId;
        }

        public void setLocationEntityId(String locationEntityId) {
            this.locationEntityId = locationEntityId;
        }

        private String locationEntityId;
        private String lineManagerId;
        private String safetyCoordinatorId;

        public String getSafetyCoordinatorId() {
            return safetyCoordinatorId;
        }

        public void setSafetyCoordinatorId(String safetyCoordinatorId) {
            this.safetyCoordinatorId = safetyCoordinatorId;
        }

        public String getLineManagerId() {
            return lineManagerId;
        }

        public void setLineManagerId(String lineManagerId) {
            this.lineManagerId = lineManagerId;
        }

        /**
         * Returns the stored array directly, so a caller that needs to add an assignee must build
         * a new, longer array and pass it to setAssignees, because Java arrays cannot grow in
         * place.
         */
        public Assignees[] getAssignees() {
            return assignees;
        }

        public void setAssignees(Assignees[] assignees) {
            this.assignees = assignees;
        }

        public String getBeforesnap() {
            return beforesnap;
        }

        public void setBeforesnap(String beforesnap) {
            this.beforesnap = beforesnap;
        }

        private Assignees[] assignees;

        public ActionHistory[] getActionHistory() {
            return actionHistory;
        }

        public void setActionHistory(ActionHistory[] actionHistory) {
            this.actionHistory = actionHistory;
        }

        public String getAftersnap() {
            return aftersnap;
        }

        public void setAftersnap(String aftersnap) {
            this.aftersnap = aftersnap;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getRespid() {
            return respid;
        }

        public void setRespid(String respid) {
            this.respid = respid;
        }

        public String getObstype() {
            return obstype;
        }

        public void setObstype(String obstype) {
            this.obstype = obstype;
        }

        public String getActiondetails() {
            return actiondetails;
        }

        public void setActiondetails(String actiondetails) {
            this.actiondetails = actiondetails;
        }

        public String getObsid() {
            return obsid;
        }

        public void setObsid(String obsid) {
            this.obsid = obsid;
        }

        public String getSeverity() {
            return severity;
        }

        public void setSeverity(String severity) {
            this.severity = severity;
        }

        public Long getPlannedclosure() {
            return plannedclosure;
        }

        /**
         * setTstamp is declared between the plannedclosure accessors but writes only tstamp;
         * plannedclosure changes solely through setPlannedclosure.
         */
        public void setTstamp(Long tstamp) {
            this.tstamp = tstamp;
        }

        public Long getTstamp() {
            return tstamp;
        }

        public void setPlannedclosure(Long plannedclosure) {
            this.plannedclosure = plannedclosure;
        }

        private Long tstamp;

        public Long getDateofobs() {
            return dateofobs;
        }

        public void setDateofobs(Long dateofobs) {
            this.dateofobs = dateofobs;
        }

        public String getReportedby() {
            return reportedby;
        }

        public void setReportedby(String reportedby) {
            this.reportedby = reportedby;
        }

        public String getFactory_ref() {
            return factory_ref;
        }

        public void setFactory_ref(String factory_ref) {
            this.factory_ref = factory_ref;
        }

        /**
         * These three fields are declared after the methods that use them; a Java field is visible
         * across its whole class body, so the order has no effect.
         */
        private Long dateofobs;
        private String reportedby;
        private String factory_ref;

        public Details getDetails() {
            return details;
        }

        public void setDetails(Details details) {
            this.details = details;
        }

        public String getDoctype() {
            return doctype;
        }

        public void setDoctype(String doctype) {
            this.doctype = doctype;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }
    }

    /**
     * Holds two strings and a boxed assignedTime that reads null until set; as an inner class it
     * also needs an ObservationData instance to be created directly.
     */
    public class Assignees {
        private String assigneeMail;
        private String assignedBy;
        private Long assignedTime;

        public Long getAssignedTime() {
            return assignedTime;
        }

        public void setAssignedTime(Long assignedTime) {
            this.assignedTime = assignedTime;
        }

        public String getAssigneeMail() {
            return assigneeMail;
        }

        public void setAssigneeMail(String assigneeMail) {
            this.assigneeMail = assigneeMail;
        }

        public String getAssignedBy() {
            return assignedBy;
        }

        public void setAssignedBy(String assignedBy) {
            this.assignedBy = assignedBy;
        }
    }

    /**
     * Has the same logtime, text and userMail shape as Details, but the two are separate types and
     * cannot be assigned to each other; Data keeps an array of these and a single Details.
     */
    public class ActionHistory {
        private Long logtime;
        private String actiondetails;
        private String userMail;

        public Long getLogtime() {
            return logtime;
        }

        public void setLogtime(Long logtime) {
            this.logtime = logtime;
        }

        public String getActiondetails() {
            return actiondetails;
        }

        public void setActiondetails(String actiondetails) {
            this.actiondetails = actiondetails;
        }

        public String getUserMail() {
            return userMail;
        }

        public void setUserMail(String userMail) {
            this.userMail = userMail;
        }
    }

    /**
     * These fields have package access, so other classes in com.zenrevo.smartfactory.model can read
     * and write them without going through the accessors.
     */
    public class Details{
        String details;
        Long logtime;
        String userMail;

        public Long getLogtime() {
            return logtime;
        }

        public void setLogtime(Long logtime) {
            this.logtime = logtime;
        }

        /**
         * Reads the details field; the matching setter setdetails uses the same lowercase
         * spelling, so callers must spell both that way.
         */
        public String getdetails() {
            return details;
        }

        public void setdetails(String details) {
            this.details = details;
        }

        public String getUserMail() {
            return userMail;
        }

        public void setUserMail(String userMail) {
            this.userMail = userMail;
        }
    }
}
