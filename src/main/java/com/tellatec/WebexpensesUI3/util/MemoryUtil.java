package com.tellatec.WebexpensesUI3.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Utility class to store memory objects.
 * It is aimed to store big objects, like Bitmaps, allowing to easily retrieve them
 * providing a key only which was used before - e.g. in sharing data between Android activities.
 *
 * It makes possible to clean all objects stored here and make a GC call explicitly.
 */
public class MemoryUtil {

    // holds the values in memory by key
    private static HashMap<String, MemoryObj> _store = new HashMap<>();

    // store the key to prevent on adding a non-bitmap object and mistakenly calling bitmap recycle on a non-bitmap object
    private static Set<String> bitmapKeys = new HashSet<String>();

    // gallery upload photos
    public static HashMap<String, byte[]> largeImageCache = new HashMap<String, byte[]>();

    // keep track of gallery photo keys
    private static List<String> galleryKeys = new ArrayList<String>();

    /**
     * Adds the provided object to memory.
     * @param key the reference to the object in memory
     * @param value the object to store in memory
     */
    public static <T> void add(String key, T value) {
        // A key stays in bitmapKeys if it is later reused for a non-Bitmap value, so remove() and
        // clearMemory() check the stored value's type again before recycling.
        if (value instanceof Bitmap) {
            bitmapKeys.add(key);
        }
        // The wrapper is always replaced, so adding to an existing key overwrites the previous
        // value.
        MemoryObj memObj = new MemoryObj();
        memObj.setData(value);
        _store.put(key, memObj);
    }

    /**
     * Store the key of a Gallery Photo.
     * @param key the key to store
     */
    public static void addGallery(String key){
        galleryKeys.add(key);
    }

    /**
     * Return a list of the gallery photo keys.
     * @return the list of keys
     */
    public static List<String> getGalleryKeylist(){
        // Returns the live list, so changes by the caller change the stored keys.
        return galleryKeys;
    }

    /**
     * Removes the value referenced by the provided key from memory.
     * @param key the key to look for
     */
    public static void remove(String key) {
        // GC is requested only when a Bitmap was actually recycled here.
        boolean gc = false;

        if(_store.containsKey(key)){
            // recycle Bitmap if one
            if (bitmapKeys.contains(key)) {
                bitmapKeys.remove(key);

                // The instanceof check protects a key that was marked as a Bitmap but now holds
                // another type.
                if (_store.get(key) != null && _store.get(key).getData() != null && _store.get(key).getData() instanceof Bitmap) {
                    if (!((Bitmap) _store.get(key).getData()).isRecycled()) {
                        gc = true;
                        ((Bitmap) _store.get(key).getData()).recycle();
                    }
                }
            }

            _store.remove(key);

            if (gc) {
                Runtime.getRuntime().gc();
                System.gc();
            }
        }

    }

    /**
     * Gets given in memory data by the provided reference.
     * @param key the memory reference
     * @param c the class type it need to be casted to
     * @return the object or null if not found
     */
    public static <T> T get(String key, Class<T> c) {
        // Returns null in three cases: the key is missing, the stored value is null, or the value
        // is not of type c. A wrong type is only logged.
        MemoryObj memObj = _store.get(key);
        if ((memObj != null) && (memObj.getData() != null)) {
            try {
                return c.cast((T) memObj.getData());
            } catch (ClassCastException e) {
                Log.e("MemoryUtil", "Error casting value ", e);
            }
        }

        return null;
    }

    /**
     * Clear values from memory and call GC.
     */
    public static void clearMemory() {
        boolean force = false;

        for (String key :bitmapKeys ){
            if(_store.containsKey(key)) {
                if (_store.get(key) != null && _store.get(key).getData() != null && _store.get(key).getData() instanceof Bitmap) {
                    if(!((Bitmap) _store.get(key).getData()).isRecycled()) {
                        ((Bitmap) _store.get(key).getData()).recycle();
                        force = true;
                    }
                }
            }
        }
        // clean the keys as well
        bitmapKeys.clear();

        // do the gallery keys
        for(Iterator<String> itr=new ArrayList<String>(galleryKeys).iterator();itr.hasNext();){
            String key = itr.next();
            galleryKeys.remove(key);
            force = true;
        }
        // The large images are cached by receipt name, not by gallery key, so all go at once.
        if (!largeImageCache.isEmpty()) {
            largeImageCache.clear();
            force = true;
        }

        // Non-Bitmap values are dropped without cleanup. Bitmaps were already recycled above.
        _store.clear();

        if (force) {
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Internal class to hold the real value objects
     */
    private static class MemoryObj {
        private Object data;

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
