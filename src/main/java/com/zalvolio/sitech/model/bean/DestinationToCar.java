/*
 * Holds a destination, an optional list of pathway points and a control id as serializable data.
 * Destination and Pathways each store name, address, glng and glat as strings. Nothing is computed
 * or checked.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Destination and Pathways are non-static inner classes, so each instance holds a hidden reference
 * to a DestinationToCar, and serializing one of them writes that outer object too.
 */
public class DestinationToCar implements Serializable {

    /**
     * destination : 目的地 {"name":"","address":"","glng":"","glat":""}
     * pathways : 途经点 [{"name":"","address":""}]
     * controlId : 控制指令id
     */

    private Destination destination;
    /**
     * controlId is stored exactly as given; it is not generated or validated here.
     */
    private String controlId;
    /**
     * The caller's list is kept as-is, with no copy and in the given order; it is null when none
     * was set.
     */
    private List<Pathways> pathways;

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public List<Pathways> getPathways() {
        return pathways;
    }

    public void setPathways(List<Pathways> pathways) {
        this.pathways = pathways;
    }

    /**
     * Destination and Pathways have identical fields but are separate types, so one cannot stand
     * in for the other.
     */
    public class Destination implements Serializable {

        private String name;
        private String address;
        private String glng;
        private String glat;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Coordinates stay strings, so any routing use has to parse them and cope with null.
         */
        public String getGlng() {
            return glng;
        }

        public void setGlng(String glng) {
            this.glng = glng;
        }

        public String getGlat() {
            return glat;
        }

        public void setGlat(String glat) {
            this.glat = glat;
        }
    }

    /**
     * Each pathway carries glng and glat as well as name and address.
     */
    public class Pathways implements Serializable {

        private String name;
        private String address;
        private String glng;
        private String glat;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getGlng() {
            return glng;
        }

        public void setGlng(String glng) {
            this.glng = glng;
        }

        public String getGlat() {
            return glat;
        }

        public void setGlat(String glat) {
            this.glat = glat;
        }
    }
}
