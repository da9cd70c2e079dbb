/*
 * Outcomes of a location attempt, each tied to a fixed integer from 0 to 4 that getValue returns.
 */
package org.cocos2dx.cpp.geolocation;

public enum EGeoLocationStatus {
    NONE (0),
    LOCATION_RECEIVED (1),
    PERMISSION_DENIED (2),
    PERMISSION_INTERRUPTED (3),
    EXCEPTION_WHILE_GETLOCATION (4);
    private final int value;

    EGeoLocationStatus(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
