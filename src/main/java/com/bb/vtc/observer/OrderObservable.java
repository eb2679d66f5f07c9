/*
 * Lazily created shared Observable; restartLoadAssignedOrder notifies all registered observers
 * with a null argument.
 */
package com.bb.vtc.observer;

import java.util.Observable;

public class OrderObservable extends Observable{
    private static OrderObservable instance = null;

    private OrderObservable(){

    }
    public static OrderObservable getInstance(){
        if (instance == null){
            instance = new OrderObservable();
        }
        return instance;
    }

    public void restartLoadAssignedOrder(){
        // Marks the object changed so that notifyObservers actually delivers.
        setChanged();
        notifyObservers();
    }
}
