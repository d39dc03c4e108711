/*
 * Holds a category's id, name, description and image, with a multi-line text form.
 */
package com.qihoo.mm.camera.bean;

public class CategoryItem {
    public String id;
    public String name;
    public String des;
    public String img;
    /**
     * Prints one field per line, and every line after the first is indented by two spaces.
     */
    @Override
    public String toString() {
        String result = "id=" + id + "\n";
        result += "  name=" + name + "\n";
        result += "  des=" + des + "\n";
        result += "  img=" + img + "\n";
        return result;
    }
}
