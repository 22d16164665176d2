// Stand-in for Google Play Services wearable (com.google.android.gms.wearable, not on Maven Central): only the types the app names.
package com.google.android.gms.wearable;

public interface DataApi {
    interface DataListener {
        void onDataChanged(DataEventBuffer dataEventBuffer);
    }
}
