/*
 * Result listener: onSuccess gets the value, onFailure the thrown error.
 */
package com.qihoo.mm.camera.callback;

public abstract class ValueCallback<T>
{
    public abstract void onSuccess(T value);

    public abstract void onFailure(Throwable throwable);
}
