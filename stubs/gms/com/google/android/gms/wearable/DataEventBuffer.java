// Stand-in for Google Play Services wearable (com.google.android.gms.wearable, not on Maven Central): only the types the app names.
package com.google.android.gms.wearable;

/** The data items that changed, handed to DataApi.DataListener. */
public class DataEventBuffer {
}
