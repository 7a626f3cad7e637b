/*
 * Converts a price by looking up a rate for its currency in Settings and multiplying by it.
 * getEnCurrency maps three Arabic currency names to codes and passes any other text through
 * unchanged: "دولار" becomes "USD", while "EUR" stays "EUR".
 */
package com.lorbelix.a3qarat.Helpers;

import com.lorbelix.Settings;

public class CurrencyConverterHelper {

    public static double getPriceInUsed(int price, String currency)
    {
        double currencyVal = Settings.getCurrencyVal(getEnCurrency(currency));

        // The int price widens to double, so with a rate of 2.0 a price of 150 gives 300.0.
        return price* currencyVal;
    }

    public static String getEnCurrency(String currency)
    {
        switch (currency)
        {
            case "يمني": return "YER";
            case "سعودي": return "SAR";
            case "دولار": return "USD";
            default: return currency; }
    }
}
