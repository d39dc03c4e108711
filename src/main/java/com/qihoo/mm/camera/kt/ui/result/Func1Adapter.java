/*
 * Wraps a Kotlin Function1 as an RxJava Func1: each call passes its argument to invoke and returns
 * whatever invoke returns.
 */
package com.qihoo.mm.camera.kt.ui.result;

import kotlin.jvm.functions.Function1;

import rx.functions.Func1;

final class Func1Adapter implements Func1 {
    private final Function1 function;

    Func1Adapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object call(Object object) {
        return this.function.invoke(object);
    }
}
