/*
 * Makes deep copies by writing an object graph through Java serialization into memory and reading
 * it back, so every object reached must be Serializable.
 */
package com.qihoo.mm.camera.collage.template.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public final class Cloner {
    /**
     * The list object itself is serialized, so its implementation must also be Serializable, as
     * ArrayList is. A non-serializable element surfaces as an IOException.
     */
    public static final <T extends Serializable> List<T> deepCopyList(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(byteOs);
        os.writeObject(src);
        ByteArrayInputStream byteIs = new ByteArrayInputStream(byteOs.toByteArray());
        ObjectInputStream is = new ObjectInputStream(byteIs);
        List<T> copyed = (List<T>) is.readObject();
        return copyed;
    }

    /**
     * Returns a new graph with equal content. The cast is unchecked and relies on the stream
     * holding exactly what was written.
     */
    public static final <T extends Serializable> T deepCopy(T src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(byteOs);
        os.writeObject(src);
        ByteArrayInputStream byteIs = new ByteArrayInputStream(byteOs.toByteArray());
        ObjectInputStream is = new ObjectInputStream(byteIs);
        T copyed = (T) is.readObject();
        return copyed;
    }
}
