package com.qihoo.mm.camera.ui.weather;

/**
 * 温度单位
 */
public enum DegreeType {
    
    /**摄氏温度*/
    Centigrade("C"),
    
    /**华氏温度*/
    Fahrenheit("F");
    /** 符号 */
    String symbol;
    /**
     * 构造
     * @param symbol	符号
     */
    DegreeType(String symbol){
        this.symbol = symbol;
    }

    /**
     * 获取符号
     * @return	符号
     */
    public String value(){
        return this.symbol;
    }
    
    /**
     * 根据符号获得温度单位
     * <p>符号不匹配，则默认返回摄氏温度</p>
     * @param symbol	符号
     * @return				温度单位
     */
    public static DegreeType obtain(String symbol){
        DegreeType defaultType = Centigrade;
        for(DegreeType type : DegreeType.values()){
            if(type.value().equals(symbol)){
                return type;
            }
        }
        return defaultType;
    }
    
}
