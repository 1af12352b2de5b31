/*
 * Keeps one shared Observable that tracks at most one observer per XWalkSettings object in a map,
 * so the same settings object can be registered again or removed. refresh marks the observable as
 * changed and notifies the observers that are currently registered. SettingsObserver keeps its
 * settings object, and its update method has an empty body.
 */
package com.tm.uone.setting;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.xwalk.core.internal.XWalkSettings;

public class SettingsObservable extends Observable {
    private static SettingsObservable instance = null;
    private HashMap<XWalkSettings, SettingsObserver> observers = new HashMap<>();

    public static class SettingsObserver implements Observer {
        private XWalkSettings settings;

        SettingsObserver(XWalkSettings object) {
            this.settings = object;
        }

        @Override
        public void update(Observable observable, Object data) {
        }
    }

    /**
     * Registering the same object twice replaces its old observer. The previous observer is
     * removed from the Observable before the new one is added, so each settings object is notified
     * once per refresh.
     */
    public SettingsObserver register(XWalkSettings object) {
        SettingsObserver observer = this.observers.get(object);
        if (observer != null) {
            super.deleteObserver(observer);
        }
        observer = new SettingsObserver(object);
        this.observers.put(object, observer);
        super.addObserver(observer);
        return observer;
    }

    /**
     * An object that was never registered is ignored. For a registered one, both the map entry and
     * the Observable registration are removed.
     */
    public void unregister(XWalkSettings object) {
        SettingsObserver observer = this.observers.get(object);
        if (observer != null) {
            this.observers.remove(object);
            super.deleteObserver(observer);
        }
    }

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static SettingsObservable getInstance() {
        if (instance == null) {
            instance = new SettingsObservable();
        }
        return instance;
    }

    /**
     * setChanged must come first, because notifyObservers does nothing unless the changed flag is
     * set. Notifying then clears the flag for the next refresh.
     */
    void refresh() {
        setChanged();
        notifyObservers();
    }
}
