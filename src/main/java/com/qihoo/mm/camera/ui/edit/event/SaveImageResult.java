package com.qihoo.mm.camera.ui.edit.event;

public class SaveImageResult {
  public SaveImageEvent event;
  public SaveImageType type;
  public String message;
}
