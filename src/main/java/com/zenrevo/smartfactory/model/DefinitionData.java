/*
 * Read-only definitions for the quality tour. There are no setters, so values arrive only through
 * deserialization. It holds three arrays of non-static inner classes.
 */
package com.zenrevo.smartfactory.model;

/**
 * Quality tour definitions answered by m_authenticate: factories by location, severities and responsible persons.
 */
public class DefinitionData {
    private String status;
    private String errorCode;
    /**
     * Key returned by WatchObservation.webKey and sent with each queued quality item.
     */
    private String web_key;
    /**
     * Each entry pairs a factory ref and name with its location.
     */
    private Genfactlist[] genfactlist;
    /**
     * WatchObservation.severityName iterates this array directly, so it must be present before an
     * observation is shown. Entries are matched on ref ignoring letter case, and name is returned.
     */
    private Severity[] severity;
    private Resppers[] resppers;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getWeb_key() {
        return web_key;
    }

    public Genfactlist[] getGenfactlist() {
        return genfactlist;
    }

    public Severity[] getSeverity() {
        return severity;
    }

    public Resppers[] getResppers() {
        return resppers;
    }

    public class Genfactlist {
        private String ref;
        private String name;
        private String location;

        public String getRef() {
            return ref;
        }

        public String getName() {
            return name;
        }

        public String getLocation() {
            return location;
        }
    }

    public class Severity {
        private String ref;
        private String name;

        public String getRef() {
            return ref;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * An empty location_ref marks a person responsible everywhere; isDefault 1 marks the default for a factory.
     */
    public class Resppers {
        private String email;
        private String location_ref;
        private String factoryRef;
        /**
         * Stored as an int; 1 is the value that marks the default.
         */
        private int isDefault;

        public String getEmail() {
            return email;
        }

        public String getLocation_ref() {
            return location_ref;
        }

        public String getFactoryRef() {
            return factoryRef;
        }

        public int getIsDefault() {
            return isDefault;
        }
    }
}
