/*
 * Lazily built singleton Observable; onVehicleChange sets the changed flag and notifies every
 * registered observer with a null argument.
 */
package com.bb.vtc.observer;

import java.util.Observable;

public class VehicleChangeObservable extends Observable{
    private static VehicleChangeObservable instance = null;

    private VehicleChangeObservable(){

    }
    public static VehicleChangeObservable getInstance(){
        // Created on the first call; later calls return the same instance.
        if (instance == null){
            instance = new VehicleChangeObservable();
        }
        return instance;
    }

    public void onVehicleChange(){
        setChanged();
        notifyObservers();
    }
}
