/*
 * Plain data holder pairing a save's stage and kind with a message and a path.
 */
package com.qihoo.mm.camera.ui.edit.event;

public class SaveImageResult {
  public SaveImageEvent status;
  public SaveImageType type;
  public String message;
  public String path;
}
