// EmojiMapUtil: turns emoji cheat-sheet codes such as :smile: into Unicode emoji.
package com.belrovik.oneconference.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps a small set of common emoji cheat-sheet codes (":smile:", ":+1:", ":heart:") to their
 * Unicode emoji. Codes it does not know stay as written.
 */
public class EmojiMapUtil {

    private static final Pattern CHEAT_SHEET_CODE = Pattern.compile(":[a-z0-9_+\\-]+:");

    /** Cheat-sheet code to the emoji's code point. */
    private static final Map<String, Integer> EMOJIS = new HashMap<String, Integer>();

    static {
        EMOJIS.put(":smile:", 0x1F604);
        EMOJIS.put(":smiley:", 0x1F603);
        EMOJIS.put(":grinning:", 0x1F600);
        EMOJIS.put(":laughing:", 0x1F606);
        EMOJIS.put(":joy:", 0x1F602);
        EMOJIS.put(":sweat_smile:", 0x1F605);
        EMOJIS.put(":blush:", 0x1F60A);
        EMOJIS.put(":relaxed:", 0x263A);
        EMOJIS.put(":wink:", 0x1F609);
        EMOJIS.put(":innocent:", 0x1F607);
        EMOJIS.put(":heart_eyes:", 0x1F60D);
        EMOJIS.put(":kissing_heart:", 0x1F618);
        EMOJIS.put(":stuck_out_tongue:", 0x1F61B);
        EMOJIS.put(":stuck_out_tongue_winking_eye:", 0x1F61C);
        EMOJIS.put(":sunglasses:", 0x1F60E);
        EMOJIS.put(":smirk:", 0x1F60F);
        EMOJIS.put(":thinking:", 0x1F914);
        EMOJIS.put(":neutral_face:", 0x1F610);
        EMOJIS.put(":confused:", 0x1F615);
        EMOJIS.put(":worried:", 0x1F61F);
        EMOJIS.put(":disappointed:", 0x1F61E);
        EMOJIS.put(":cry:", 0x1F622);
        EMOJIS.put(":sob:", 0x1F62D);
        EMOJIS.put(":angry:", 0x1F620);
        EMOJIS.put(":rage:", 0x1F621);
        EMOJIS.put(":scream:", 0x1F631);
        EMOJIS.put(":sleeping:", 0x1F634);
        EMOJIS.put(":heart:", 0x2764);
        EMOJIS.put(":broken_heart:", 0x1F494);
        EMOJIS.put(":+1:", 0x1F44D);
        EMOJIS.put(":thumbsup:", 0x1F44D);
        EMOJIS.put(":-1:", 0x1F44E);
        EMOJIS.put(":thumbsdown:", 0x1F44E);
        EMOJIS.put(":clap:", 0x1F44F);
        EMOJIS.put(":wave:", 0x1F44B);
        EMOJIS.put(":ok_hand:", 0x1F44C);
        EMOJIS.put(":pray:", 0x1F64F);
        EMOJIS.put(":muscle:", 0x1F4AA);
        EMOJIS.put(":raised_hands:", 0x1F64C);
        EMOJIS.put(":star:", 0x2B50);
        EMOJIS.put(":fire:", 0x1F525);
        EMOJIS.put(":tada:", 0x1F389);
        EMOJIS.put(":100:", 0x1F4AF);
        EMOJIS.put(":rocket:", 0x1F680);
        EMOJIS.put(":coffee:", 0x2615);
        EMOJIS.put(":sunny:", 0x2600);
        EMOJIS.put(":camera:", 0x1F4F7);
        EMOJIS.put(":bulb:", 0x1F4A1);
        EMOJIS.put(":trophy:", 0x1F3C6);
        EMOJIS.put(":white_check_mark:", 0x2705);
        EMOJIS.put(":x:", 0x274C);
        EMOJIS.put(":warning:", 0x26A0);
    }

    /**
     * Replaces every known code in text with its emoji, so "Great :+1:" becomes "Great " followed by the thumbs-up emoji.
     * Unknown codes and colons of other text ("10:30") are kept.
     */
    public static String replaceCheatSheetEmojis(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        Matcher matcher = CHEAT_SHEET_CODE.matcher(text);
        int last = 0;
        int from = 0;
        while (from < text.length() && matcher.find(from)) {
            Integer codePoint = EMOJIS.get(matcher.group());
            if (codePoint == null) {
                // An unknown code's closing colon may open the next code.
                from = matcher.end() - 1;
                continue;
            }
            result.append(text, last, matcher.start()).appendCodePoint(codePoint);
            last = matcher.end();
            from = last;
        }
        result.append(text.substring(last));
        return result.toString();
    }
}
