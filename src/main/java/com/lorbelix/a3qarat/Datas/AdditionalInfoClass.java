/*
 * One row of AmarahAdapter1: title is shown, title_en keys the stored answer, RB1 to RB4 are
 * choice texts and ET_hint the field hint, where empty text hides that control.
 */
package com.lorbelix.a3qarat.Datas;

public class AdditionalInfoClass {
    public String title;
    public String title_en;
    public String RB1;
    public String RB2;
    public  String RB3;
    public String RB4;
    public String ET_hint;

    public AdditionalInfoClass() {

    }
    public AdditionalInfoClass(String title,String title_en, String RB1, String RB2, String RB3, String RB4,String ET_hint) {
        this.title = title;
        this.RB1 = RB1;
        this.RB2 = RB2;
        this.RB3 = RB3;
        this.RB4 = RB4;
        this.title_en =title_en;
        this.ET_hint =ET_hint;
    }

}
