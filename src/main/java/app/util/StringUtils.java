/*
 * String helpers: a null-or-empty test, price formatting with grouping separators, and joining an
 * array with commas.
 */
package app.util;

import java.text.DecimalFormat;

public class StringUtils {
    public static boolean isEmptyString(String str) {
        if (str == null || str.length() <= 0)
            return true;

        return false;
    }

    public static String getPriceString(Double price){
        String res="";
        // Whole values print with no decimals and others with up to two, so 1234.0 gives 1,234 and
        // 1234.5 gives 1,234.5, using the default locale's symbols.
        if(price%1==0) res=new DecimalFormat("#,###").format(price);
        else res=new DecimalFormat("#,###.##").format(price);

        return res;
    }

    public static String join(String[] strings, String regex){
        if(strings==null) return null;

        StringBuilder builder=new StringBuilder();
        // Each element is followed by a comma, with null elements written as the text null. An
        // empty array gives an empty string.
        for(String product: strings){
            builder.append(product+",");
        }

        String res=builder.toString();
        // drop the trailing comma
        if(res.length()>0){
            res=res.substring(0,res.length()-1);
        }
        return res;
    }
}
