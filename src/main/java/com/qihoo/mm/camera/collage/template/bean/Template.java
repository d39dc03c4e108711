/*
 * Describes one collage canvas: its size, background, sample and icon, plus the image and sticker
 * placeholders laid on it. It can be parcelled for Android hand-off, serialized for deep copying,
 * and sorted by priority. The parcel constructor and writeToParcel must keep the same field order,
 * because parcel values carry no names.
 */
package com.qihoo.mm.camera.collage.template.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片画布
 */
public class Template implements Parcelable, Serializable, Comparable<Template> {
    /**
     * Rebuilds a Template through the parcel constructor, which reads the values back in the order
     * writeToParcel wrote them.
     */
    public static final Creator<Template> CREATOR = new Creator<Template>(){
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    @Expose
    public String albumId;
    @Expose
    public String templateId;
    /**
     * abbr and fullname lack Expose, so JsonUtil's main Gson skips them, yet they still travel in
     * the parcel.
     */
    public String abbr;
    public String fullname;
    @Expose
    public float width;
    @Expose
    public float height;
    @Expose
    public String bgImage;
    @Expose
    public int fillStyle;
    @Expose
    public String bgColor;//底色
    @Expose
    public String sample;//样例图片
    @Expose
    public String icon;//图标
    @Expose
    public int imageSize;
    @Expose
    public int priority;//排序优先级

    @Expose
    public List<ImagePlaceholder> images;
    @Expose
    public List<StickerPlaceholder> stickers;

    public Template() {
    }

    /**
     * Each read must match the type and position of its write in writeToParcel. A new field has to
     * be added to both methods at the same place.
     */
    protected Template(Parcel in) {
        albumId = in.readString();
        templateId = in.readString();
        abbr = in.readString();
        fullname = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        bgImage = in.readString();
        fillStyle = in.readInt();
        bgColor = in.readString();
        sample = in.readString();
        icon = in.readString();
        imageSize = in.readInt();
        priority = in.readInt();
        // The placeholder lists are read last, mirroring the write order, and each element class's
        // loader is passed so readList can resolve the stored elements.
        images = new ArrayList<>();
        in.readList(images, ImagePlaceholder.class.getClassLoader());
        stickers = new ArrayList<>();
        in.readList(stickers, StickerPlaceholder.class.getClassLoader());
    }

    /**
     * Sorts by ascending priority, and by templateId when priorities tie, which needs a non-null
     * templateId. Example: priority 2 sorts before priority 5.
     */
    @Override
    public int compareTo(Template another) {
        return priority == another.priority ?
                templateId.compareTo(another.templateId) : priority - another.priority;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Template{");
        sb.append("albumId='").append(albumId).append('\'');
        sb.append(", templateId='").append(templateId).append('\'');
        sb.append(", abbr='").append(abbr).append('\'');
        sb.append(", fullname='").append(fullname).append('\'');
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append(", bgImage='").append(bgImage).append('\'');
        sb.append(", fillStyle=").append(fillStyle);
        sb.append(", bgColor='").append(bgColor).append('\'');
        sb.append(", sample='").append(sample).append('\'');
        sb.append(", icon='").append(icon).append('\'');
        sb.append(", imageSize=").append(imageSize);
        sb.append(", priority=").append(priority);
        sb.append(", images=").append(images);
        sb.append(", stickers=").append(stickers);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumId);
        dest.writeString(templateId);
        dest.writeString(abbr);
        dest.writeString(fullname);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(bgImage);
        dest.writeInt(fillStyle);
        dest.writeString(bgColor);
        dest.writeString(sample);
        dest.writeString(icon);
        dest.writeInt(imageSize);
        dest.writeInt(priority);
        // Placeholders are not Parcelable, so writeList stores them as Serializable values.
        dest.writeList(images);
        dest.writeList(stickers);
    }
}
