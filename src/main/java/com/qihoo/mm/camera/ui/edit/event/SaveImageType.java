/*
 * Fixed set of labels identifying which feature an image save belongs to.
 */
package com.qihoo.mm.camera.ui.edit.event;

public enum SaveImageType {
  Collage, Edit_DialogSave, Edit_SaveBtn, Clone, ClonePro, Body, Oldify, SwapFace
}
