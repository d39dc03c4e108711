/*
 * Serializable sub-filter entry with a name, a sub-name and a sub-id, all strings.
 */
package com.qihoo.mm.camera.bean;

import java.io.Serializable;

public class Subfilter implements Serializable {

    public String name;
    public String sub_name;
    public String sub_id;
}
