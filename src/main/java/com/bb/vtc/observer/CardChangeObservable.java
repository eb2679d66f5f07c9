/*
 * Lazily created singleton Observable that sends an argument-free card-change signal to every
 * registered java.util.Observer.
 */
package com.bb.vtc.observer;

import java.util.Observable;

public class CardChangeObservable extends Observable{
    private static CardChangeObservable instance = null;

    private CardChangeObservable(){

    }
    public static CardChangeObservable getInstance(){
        if (instance == null){
            instance = new CardChangeObservable();
        }
        return instance;
    }

    public void onCardChange(){
        // Without this flag, notifyObservers would skip all observers.
        setChanged();
        notifyObservers();
    }
}
