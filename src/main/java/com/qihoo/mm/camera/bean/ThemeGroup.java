/*
 * One theme with its id, name, a function code, a people count kept as a string, and its image
 * items.
 */
package com.qihoo.mm.camera.bean;

import java.util.List;

public class ThemeGroup {
    public String id;
    public String themeName;
    public int function;
    public String peopleNum;
    public List<ImageItem> images;

    /*
      id 主题id
  theme_name 主题名称
     */
    @Override
    public String toString() {
        // Only the people_num line is indented, and the images list is not printed.
        String result = "id=" + id + "\n";
        result += "  people_num=" + peopleNum + "\n";
        result += "theme_name=" + themeName + "\n";
        result += "function=" + function + "\n";
        return result;
    }
}
