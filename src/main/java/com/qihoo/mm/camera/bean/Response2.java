/*
 * Generic response with a message and a typed data payload; subclasses fix the payload to a
 * concrete type.
 */
package com.qihoo.mm.camera.bean;

public class Response2<D> {
    public String message;
    public D data;
}
