package com.meldabex.fusdk.entity;

public class FuFilter extends Base {
    public FuFilter(String pathWithCategory, String name) {
        super(pathWithCategory, name);
    }

    public static FuFilter createNature() {
        return new FuFilter(
                PathGenerator.generate(PathCategory.PATH_ASSET, ""
                        , "fu_beauty.mp3"
                )
                , "nature"
        );
    }

}
