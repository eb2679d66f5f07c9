// Stand-in for RMSwitch (com.rm.rmswitch): a check box that tells its observers when a tap
// toggles it. setChecked sets the state without telling them (the app calls it to put the
// switch back, e.g. after a cancelled confirmation).
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

public class RMSwitch extends CheckBox {

    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch switchView, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<RMSwitchObserver>();

    public RMSwitch(Context context) {
        super(context);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RMSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public void removeSwitchObservers() {
        observers.clear();
    }

    @Override
    public void toggle() {
        super.toggle();
        for (RMSwitchObserver observer : new ArrayList<RMSwitchObserver>(observers)) {
            observer.onCheckStateChange(this, isChecked());
        }
    }
}
