// Stand-in for the Parrot ARSDK (com.parrot.arsdk, not served by any registry): only the members the app calls.
package com.parrot.arsdk.arcontroller;

import android.os.Handler;
import android.os.Looper;

import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller of one discovered drone. start() reports RUNNING to the listeners on the main looper
 * after it returns; stop() reports STOPPED, once. The minidrone feature is the same object for
 * the controller's whole life.
 */
public class ARDeviceController {
    private final List<ARDeviceControllerListener> listeners = new CopyOnWriteArrayList<>();
    private final ARFeatureMiniDrone featureMiniDrone = new ARFeatureMiniDrone();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ARCONTROLLER_DEVICE_STATE_ENUM state = ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPED;

    public ARDeviceController(ARDiscoveryDevice device) throws ARControllerException {
        if (device.getDeviceService() == null)
            throw new ARControllerException("discovery device disposed");
    }

    public void addListener(ARDeviceControllerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ARDeviceControllerListener listener) {
        listeners.remove(listener);
    }

    /** The minidrone sends no video, so stream listeners are never called. */
    public void addStreamListener(ARDeviceControllerStreamListener listener) {
    }

    public void start() {
        if (state == ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_RUNNING)
            return;
        state = ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_RUNNING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_RUNNING)
                    notifyState(state);
            }
        });
    }

    public void stop() {
        if (state == ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPED)
            return;
        state = ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPED;
        notifyState(state);
    }

    public ARFeatureMiniDrone getFeatureMiniDrone() {
        return featureMiniDrone;
    }

    private void notifyState(ARCONTROLLER_DEVICE_STATE_ENUM newState) {
        for (ARDeviceControllerListener listener : listeners)
            listener.onStateChanged(this, newState, ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK);
    }
}
