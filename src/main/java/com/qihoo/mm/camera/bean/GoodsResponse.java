/*
 * Status, a keyword list, and the filter, sticker and collage goods lists from one goods reply.
 */
package com.qihoo.mm.camera.bean;

import java.util.List;

public class GoodsResponse {
    public int status;
    public List<String> keywords;
    public List<Goods> filterGoods;
    public List<Goods> stickerGoods;
    public List<Goods> collageGoods;

    /**
     * Prints only the status code, followed by a newline.
     */
    @Override
    public String toString() {
        String result = "status=" + status + "\n";

        return result;
    }
}
