/*
 * Selects whether stretching acts on a picture's height or width.
 */
package com.qihoo.mm.camera.ui.body.view;

public enum SketchType {
    Width,
    Height
}
