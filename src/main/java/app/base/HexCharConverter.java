package app.base;

public class HexCharConverter {
    // Parses the hex code point after a two-character prefix; returns "" if it is not valid hex.
    public static String hexToChars(String code){
        String text = "";
        try {
            code = code.substring(2);
            int value = Integer.parseInt(code, 16);
            // Code points above 0xFFFF produce a surrogate pair, so the result may be two chars
            // long.
            text = new String(Character.toChars(value));
        } catch (NumberFormatException e) {

        }
        return text;
    }
}
