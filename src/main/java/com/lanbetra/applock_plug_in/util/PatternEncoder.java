package com.lanbetra.applock_plug_in.util;

import com.lanbetra.applock_plug_in.view.LockPatternView;

import java.util.List;

/**
 * Turns a drawn pattern into the string kept in the "password" preference: three characters per
 * cell (row digit, column digit, ';'), e.g. "00;11;22;". Both app versions store this form.
 */
public final class PatternEncoder {

    public static String encode(List pattern) {
        StringBuilder sb = new StringBuilder();
        for (Object o : pattern) {
            LockPatternView.Cell cell = (LockPatternView.Cell) o;
            sb.append(cell.row).append(cell.column).append(';');
        }
        return sb.toString();
    }
}
