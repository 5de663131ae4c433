// Stand-in for PinLockView's PinLockListener (library not on Maven Central): the callbacks LoginActivity implements.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
