/*
 * Converts a lock pattern between a list of grid cells and a digit string, numbering a 3x3 grid
 * row by row from 1 to 9. parsePattern and serializePattern undo each other for strings made of
 * those digits.
 */
package com.qihoo.mm.camera.applock.view.pattern;

import java.util.ArrayList;
import java.util.List;

public class PatternConverter {

    /**
     * Expects only the digits '1' to '9'; any other character gives a row or column outside 0 to
     * 2, and a null string throws. For example, "159" yields cells (0,0), (1,1) and (2,2).
     */
    public static List<LockPatternView.Cell> parsePattern(String pattern) {
        List<LockPatternView.Cell> cellList = new ArrayList<>();
        for (int i = 0; i < pattern.length(); i++) {
            // '1'..'9' map to cell indexes 0..8 on a 3x3 grid
            int num = pattern.charAt(i) - '0' - 1;
            cellList.add(LockPatternView.Cell.of(num / 3, num % 3));
        }
        return cellList;
    }

    /**
     * Returns an empty string for null. Otherwise each cell becomes row*3+column+1, so cell (2,1)
     * appends 2*3+1+1 = 8.
     */
    public static String serializePattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();
        StringBuffer serializedPattern = new StringBuffer();
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            int num = 0;
            num += cell.getRow() * 3;
            num += cell.getColumn();
            serializedPattern.append(num + 1);
        }
        return serializedPattern.toString();
    }
}
