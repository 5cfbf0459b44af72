/*
 * Encodes an int as a base-31 token: add 765, multiply by 37, write in base 7, read those digits
 * as decimal, rewrite in base 31; uncode undoes each step.
 */
package com.beltelix.android.wordwolfmaker;

public class code {
    public String code(int num){
        num=(num+765)*37;
        String a= Integer.toString(num,7);
        a=Integer.toString(Integer.parseInt(a),31);
        return a;
    }
    public Integer uncode(String num){
        num=Integer.toString(Integer.parseInt(num,31));
        int modnum=Integer.parseInt(num,7);
        return modnum/37-765;
    }
}
