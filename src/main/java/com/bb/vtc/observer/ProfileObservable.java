/*
 * Lazily created shared Observable; updateProfile notifies all registered observers, passing them
 * no argument.
 */
package com.bb.vtc.observer;

import java.util.Observable;

public class ProfileObservable extends Observable {
    private static ProfileObservable instance = null;

    private ProfileObservable(){

    }
    public static ProfileObservable getInstance(){
        if (instance == null){
            instance = new ProfileObservable();
        }
        return instance;
    }

    public void updateProfile(){
        // notifyObservers does nothing unless this changed flag is set first.
        setChanged();
        notifyObservers();
    }
}
