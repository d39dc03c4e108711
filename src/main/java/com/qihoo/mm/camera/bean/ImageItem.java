/*
 * One image entry with small and large image links and a like count kept as a string, plus a
 * multi-line text form.
 */
package com.qihoo.mm.camera.bean;

public class ImageItem {
    public String imgName;
    public String smallUrl;
    public String bigUrl;
    public String likeNum;

    /*
    img_name 图片id
    small_url 小图片url
    big_url 大图片url
    like_num 点赞数
     */
    @Override
    public String toString() {
        // Uses the snake_case labels listed above instead of the field names, one field per line.
        String result = "img_name=" + imgName + "\n";
        result += "  small_url=" + smallUrl + "\n";
        result += "  big_url=" + bigUrl + "\n";
        result += "  like_num=" + likeNum + "\n";
        return result;
    }
}
