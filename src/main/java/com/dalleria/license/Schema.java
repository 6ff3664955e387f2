/*
 * Holds a licence's limits and bindings; the constructor ignores its License argument, so every
 * field stays null.
 */
package com.dalleria.license;

public class Schema {

    String[] osNames;
    String wasInstanceCount;
    String userCount;
    String cpuCoreCount;
    String deviceCount;
    String[] domains;
    String[] hostIds;
    String[] macs;
    String[] appId;
    String[] ips;
    String[] browsers;
    String options;

    public Schema(License license) {
    }

}
