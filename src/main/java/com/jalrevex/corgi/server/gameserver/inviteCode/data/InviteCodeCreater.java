/*
 * Turns a player id and an area id into an eight-letter code and back. createInvitationCode
 * offsets the player id, multiplies it by FACTOR, adds the area id, then writes that number in
 * base 26 using the letters of oriStr as digits. getPlayerId and getAreaId read the letters back
 * into a number and split it by division and remainder by FACTOR. checkInvitationCodeValid checks
 * only the form of a code. The static values map, filled once when the class loads, gives each
 * letter its digit value.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.data;

import java.util.HashMap;

public class InviteCodeCreater
{
    /**
     * Twenty-six distinct letters; a letter's position is its digit value, so reordering them
     * changes every code already issued.
     */
    private static final String oriStr = "SZCTEBGYALWHFIXJKNOPVMQRDU";
    private static HashMap<String, Integer> values = new HashMap<String, Integer>();

    /**
     * The area id occupies the last three decimal digits of the mixed number, which is why
     * AREAID_MAX equals FACTOR.
     */
    static final int FACTOR = 1000;

    static final int INVITATIONCODE_BITS = 8;

    /**
     * With these bounds every code is exactly eight letters: the smallest mixed value,
     * 8031811*1000 = 8031811000, is above 26^7 = 8031810176, and the largest,
     * (200795252+8031811)*1000+999 = 208827063999, is below 26^8 = 208827064576.
     */
    static final int PLAYERFACTOR = 8031811;

    static final int PALYERIDMAX = 200795253;

    static final int AREAID_MAX = 1000;

    public static final int INVITATIONCODE_ERROR = -1;

    public static final int INVITATIONCODE_NULL = 0;

    public static final int INVITATIONCODE_BITS_ERROR = 1;

    public static final int INVITATIONCODE_INVALID_CHAR = 2;

    public static final int INVITATIONCODE_VALID = 3;

    static
    {
        for (int i = 0; i < oriStr.length(); i++)
        {
            values.put("" + oriStr.charAt(i), i);
        }
    }

    /**
     * Checks in order: null gives -1, length other than 8 gives 1, any upper-cased character
     * outside the alphabet gives 2, otherwise 3; it never decodes the code.
     */
    public static int checkInvitationCodeValid(String invitationCode)
    {
        if (invitationCode == null)
        {
            return INVITATIONCODE_ERROR;
        }

        if (invitationCode.length() != INVITATIONCODE_BITS)
        {
            return INVITATIONCODE_BITS_ERROR;
        }

        invitationCode = invitationCode.toUpperCase();
        for (int i = 0; i < invitationCode.length(); i++)
        {
            if (values.containsKey("" + invitationCode.charAt(i)) == false)
            {
                return INVITATIONCODE_INVALID_CHAR;
            }
        }

        return INVITATIONCODE_VALID;
    }

    /**
     * Out-of-range input returns the two-character string "-1", which checkInvitationCodeValid
     * would reject with the length result.
     */
    public static String createInvitationCode(long playerId, int areaId)
    {
        if (playerId >= PALYERIDMAX || playerId < 0 || areaId < 0 || areaId >= AREAID_MAX)
        {
            return "-1";
        }

        return toInvitationCode(mixPlayerIdAndAreaId(playerId, areaId));
    }

    /**
     * Example: playerId 5, areaId 12 gives (5+8031811)*1000+12 = 8031816012.
     */
    private static long mixPlayerIdAndAreaId(long playerId, int areaId)
    {
        if (playerId >= PALYERIDMAX || playerId < 0 || areaId < 0 || areaId >= AREAID_MAX)
        {
            return 0;
        }

        long res = 0;
        playerId += PLAYERFACTOR;
        res = playerId * FACTOR + areaId;
        return res;
    }

    // Base-26 encoding using the characters of oriStr as digits
    private static String toInvitationCode(long code)
    {
        // Digits come out least significant first, hence the reverse at the end; the do-while
        // makes an input of 0 still yield one letter.
        StringBuffer sb = new StringBuffer();
        do
        {
            sb.append(oriStr.charAt((int) (code % oriStr.length())));
            code /= oriStr.length();
        } while (code != 0);

        return sb.reverse().toString();
    }

    /**
     * Reads letters from the right, raising the place value by 26 each step; a letter missing from
     * values makes values.get return null and the int unboxing throw, so callers should validate
     * the code first.
     */
    private static long toInvitationCodeLong(String invitationCode)
    {
        if (invitationCode == null)
        {
            return 0;
        }

        long ret = 0;
        invitationCode = invitationCode.toUpperCase();
        int length = invitationCode.length();
        long multi = 1;
        for (int i = length - 1; i >= 0; i--)
        {
            int v = values.get(invitationCode.charAt(i) + "");
            ret += (v * multi);
            multi *= oriStr.length();
        }
        return ret;
    }

    /**
     * Example: 8031816012 / 1000 = 8031816, minus 8031811 gives 5; a quotient below the offset, as
     * for a null code decoding to 0, gives -1.
     */
    public static int getPlayerId(String invitationCode)
    {
        int result = -1;
        Long invitationCodeLong = toInvitationCodeLong(invitationCode);
        int palyerId = 0;

        palyerId = (int)(invitationCodeLong / FACTOR);
        if (((palyerId - PLAYERFACTOR) >= 0))
        {
            result = palyerId - PLAYERFACTOR;
        }
        return result;
    }

    /**
     * Example: 8031816012 % 1000 = 12; a null code decodes to 0 and so yields area 0.
     */
    public static int getAreaId(String invitationCode)
    {
        int result = -1;
        Long invitationCodeLong = toInvitationCodeLong(invitationCode);
        int areaId = 0;

        areaId = (int)(invitationCodeLong % FACTOR);
        if (areaId >= 0)
        {
            result = areaId;
        }
        return result;
    }
}
