package com.qihoo.mm.camera.ui.weather;

/**
 * 风速单位
 */
public enum WindType {
	
	/**米/秒	*/
	MPerS("m/s"),
	/**英里/小时	*/
	MilePerH("mi/h"),
	/**千米/小时	*/
	KmPerH("km/h");
    
    /** 符号 */
    String unit;
    /**
     * 构造
     * @param unit	单位
     */
    WindType(String unit){
        this.unit = unit;
    }

    /**
     * 获取单位
     * @return	单位
     */
    public String value(){
        return this.unit;
    }
    
    /**
     * 根据单位获得风速单位
     * <p>单位不匹配，则默认返回米/秒</p>
     * @param unit	单位
     * @return		风速单位
     */
    public static WindType obtain(String unit){
        // Exact, case-sensitive match on the unit. Null or unknown input such as "M/S" falls back
        // to MPerS.
        WindType defaultType = MPerS;
        for(WindType type : WindType.values()){
            if(type.value().equals(unit)){
                return type;
            }
        }
        return defaultType;
    }
	
}
