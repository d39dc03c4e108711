/*
 * Lets a component report whether its content is ready to use.
 */
package com.qihoo.mm.camera.ui.store;

interface ContentReadiness {

    boolean isReady();
}
