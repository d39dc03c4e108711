package com.qihoo.mm.camera.bean;

import java.util.List;

public class GoodsResponse {
    public int status;
    public List<String> keywords;
    public List<Goods> hotGoods;
    public List<Goods> newGoods;
    public List<Goods> recommendGoods;

    @Override
    public String toString() {
        // Only status is printed; the keywords and the goods lists are left out.
        String result = "status=" + status + "\n";

        return result;
    }
}
