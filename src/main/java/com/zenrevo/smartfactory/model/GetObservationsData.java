/*
 * Write-only request body. Only setters exist, so the caller builds it and only serialization
 * reads it.
 */
package com.zenrevo.smartfactory.model;

/**
 * Body of m_getObservations. Empty strings and zero dates mean no filter.
 */
public class GetObservationsData {
    private String web_key;
    private String email;
    private String factory_ref;
    private String obstype;
    private String zone;
    /**
     * Range bounds are boxed Long epoch milliseconds, so a bound that is never set stays null
     * rather than 0.
     */
    private Long fromdate;
    private Long todate;

    public void setWeb_key(String web_key) {
        this.web_key = web_key;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFactory_ref(String factory_ref) {
        this.factory_ref = factory_ref;
    }

    public void setObstype(String obstype) {
        this.obstype = obstype;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setFromdate(Long fromdate) {
        this.fromdate = fromdate;
    }

    public void setTodate(Long todate) {
        this.todate = todate;
    }
}
