/*
 * Gives seven range seek bar number types fixed case numbers from 1 to 7, stored at each type's
 * ordinal and filled once when the class loads, so code can switch on that int.
 */
package com.priritor.android.app.srplayer.view;

// Maps range seek bar number type ordinals to switch case numbers
public final class RangeSeekBarTypeMap {
    /**
     * Sized to the full NumberType count; a type without an entry below reads 0.
     */
    public static final int[] $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType = new int[RangeSeekBar.NumberType.values().length];
    
    static {
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.LONG.ordinal()] = 1;
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.DOUBLE.ordinal()] = 2;
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.INTEGER.ordinal()] = 3;
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.FLOAT.ordinal()] = 4;
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.SHORT.ordinal()] = 5;
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.BYTE.ordinal()] = 6;
        $SwitchMap$com$priritor$android$app$srplayer$view$RangeSeekBar$NumberType[RangeSeekBar.NumberType.BIG_DECIMAL.ordinal()] = 7;
    }
}
