/*
 * Multiplies a value by a factor picked by a list position and returns the product.
 */
package com.lorbelix.a3qarat.Utils;

public class ConvertToMeter {

    public static Double getResult(Double value,int pos)
    {
        // For example, 2.0 at position 8 gives 20000.0. Positions outside 0 to 8 fall through and
        // return the value unchanged.
        switch (pos){
            case 0: return value*1;
            case 1: return value*44;
            case 2: return value*114.49;
            case 3: return value*64;
            case 4: return value*20.25;
            case 5: return value*56;
            case 6: return value*3600;
            case 7: return value*81;
            case 8: return value*10000;
        }
        return value*1;
    }
}
