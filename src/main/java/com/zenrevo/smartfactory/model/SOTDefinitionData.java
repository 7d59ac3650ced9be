/*
 * Plain holder for safety tour definitions: a status, an error code, a web_key and a Defs block.
 * Defs gathers lookup lists of location types, locations, five kinds of location entity, hazard
 * types with their subtypes, and months. Every field is private and has only a getter, with no
 * setter or constructor, so values can only arrive reflectively, as a JSON mapper such as Gson
 * fills them. Any key absent from the input leaves its field null. The nested classes are inner,
 * not static, so code that builds one directly needs an enclosing instance, as in outer.new
 * Defs().
 */
package com.zenrevo.smartfactory.model;

/**
 * Safety tour definitions answered by m_authenticate. Each location entity (factory, service station,
 * warehouse, office, customer site) names the location it stands in by locId.
 */
public class SOTDefinitionData {
    /**
     * Each of these stays null when the input has no matching key, since nothing here supplies a
     * default.
     */
    private String status;
    private String errorCode;
    /**
     * The underscore keeps the field name equal to its input key; a reflective mapper matches by
     * field name, so renaming the field would leave it unfilled.
     */
    private String web_key;
    private Defs defs;

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getWeb_key() {
        return web_key;
    }

    public Defs getDefs() {
        return defs;
    }

    /**
     * The lists are arrays, so their length is fixed once filled. Any of them can be null, and a
     * caller must treat a missing list apart from an empty one.
     */
    public class Defs {
        private LocationTypes[] locationTypes;
        private Locations[] locations;
        private Factories[] factories;
        private Servstations[] servstations;
        private Warehouses[] warehouses;
        private Offices[] offices;
        private Custsites[] custsites;
        private HazardTypes[] hazardTypes;
        private MonthList[] monthList;

        public LocationTypes[] getLocationTypes() {
            return locationTypes;
        }

        public Locations[] getLocations() {
            return locations;
        }

        public Factories[] getFactories() {
            return factories;
        }

        public Servstations[] getServstations() {
            return servstations;
        }

        public Warehouses[] getWarehouses() {
            return warehouses;
        }

        public Offices[] getOffices() {
            return offices;
        }

        public Custsites[] getCustsites() {
            return custsites;
        }

        public HazardTypes[] getHazardTypes() {
            return hazardTypes;
        }

        public MonthList[] getMonthList() {
            return monthList;
        }
    }

    public class LocationTypes {
        private String locTypeId;
        private String locTypeName;

        public String getLocTypeId() {
            return locTypeId;
        }

        public String getLocTypeName() {
            return locTypeName;
        }
    }

    /**
     * The locId here is the value each entity class below repeats to say which location it belongs
     * to. Nothing here checks that a referenced locId exists, so any joining is left to callers.
     */
    public class Locations {
        private String locId;
        private String locName;

        public String getLocId() {
            return locId;
        }

        public String getLocName() {
            return locName;
        }
    }

    /**
     * Factories, Servstations, Warehouses, Offices and Custsites share one shape: an id, a name
     * and a locId, each kept under its own field names.
     */
    public class Factories {
        private String facId;
        private String facName;
        private String locId;

        public String getFacId() {
            return facId;
        }

        public String getFacName() {
            return facName;
        }

        public String getLocId() {
            return locId;
        }
    }

    public class Servstations {
        private String ssId;
        private String ssName;
        private String locId;

        public String getSsId() {
            return ssId;
        }

        public String getSsName() {
            return ssName;
        }

        public String getLocId() {
            return locId;
        }
    }

    public class Warehouses {
        private String whId;
        private String whName;
        private String locId;

        public String getWhId() {
            return whId;
        }

        public String getWhName() {
            return whName;
        }

        public String getLocId() {
            return locId;
        }
    }

    public class Offices {
        private String offId;
        private String offName;
        private String locId;

        public String getOffId() {
            return offId;
        }

        public String getOffName() {
            return offName;
        }

        public String getLocId() {
            return locId;
        }
    }

    public class Custsites {
        private String cSiteId;
        private String cSiteName;
        private String locId;

        public String getcSiteId() {
            return cSiteId;
        }

        public String getcSiteName() {
            return cSiteName;
        }

        public String getLocId() {
            return locId;
        }
    }

    /**
     * Subtypes hang under their type. A lookup by subtype id therefore has to walk every type's
     * hzSubTypes, and that array can itself be null.
     */
    public class HazardTypes {
        private String hzTypeId;
        private String hzName;
        private HazardSubTypes[] hzSubTypes;

        public String getHzTypeId() {
            return hzTypeId;
        }

        public String getHzName() {
            return hzName;
        }

        public HazardSubTypes[] getHzSubTypes() {
            return hzSubTypes;
        }
    }

    /**
     * Holds no reference back to its hazard type; the parent is known only from the array the
     * subtype sits in.
     */
    public class HazardSubTypes {
        private String hzSubTypeId;
        private String hzSubTypeName;

        public String getHzSubTypeId() {
            return hzSubTypeId;
        }

        public String getHzSubTypeName() {
            return hzSubTypeName;
        }
    }

    /**
     * One selectable month; ref is "yyyy_MM".
     */
    public class MonthList {
        /**
         * title is the display text and ref the key; nothing here checks that ref has the stated
         * shape.
         */
        private String title;
        private String ref;

        public String getTitle() {
            return title;
        }

        public String getRef() {
            return ref;
        }
    }
}
