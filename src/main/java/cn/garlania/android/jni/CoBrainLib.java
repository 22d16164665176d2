/*
 * Binds two native float routines and loads the CoBrainLib native library when the class is first
 * initialized.
 */
package cn.garlania.android.jni;

public class CoBrainLib {

    static {
        System.loadLibrary("CoBrainLib");
    }

   public native float coStateAttentionValue(float[] data);
    public native  float filterData(int id,double value);
}
