/*
 * Decodes a binary timecode block in a byte array into a text date-time, and renders bytes as
 * uppercase hex. parseTimecode finds the first 0xB1 byte and reads a flags byte two positions
 * later. Two flag bits then decide whether it reads a time group and a zone-and-date group, and
 * the zone id goes through gmtOffsetFromId to a GMT offset string. Every method is static and no
 * field changes, so calls need no order.
 */
package com.brivovex.mobile.android.sports120.nexplayer;

import com.brivovex.mobile.android.lib.bamnet_services.util.LogHelper;

import java.util.TimeZone;

public class TimeCodeUtil
{
    static final String LOG_TAG = "TimeCodeUtil";
    public static final String TIMECODE_SCHEME_ID = "com.cisco.streaming.Timecode.0";
    /**
     * Indexed by a nibble value from 0 to 15 to give the uppercase hex digit used by bytesToHex
     * and byteToHex.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    
    /**
     * Returns null when the marker check fails or a read runs past the end of data. Otherwise it
     * returns year-month-dayThour:minute:second followed by a space and the zone, with unpadded
     * numbers.
     */
    public static String parseTimecode(byte[] data) {
        
        String tempDate = null;
        
        /* loop through the data until the timecode marker byte is found */
        int start = 0;
        for (int i=0; i < data.length; i++)
        {
            if (data[i] == (byte)0xB1)
            {
                start = i;
                LogHelper.debug("TimeCodeUtil_ID3", "this is the byte: " + start);
                break;
            }
        }
        
        
        LogHelper.debug("TimeCodeUtil_ID3", "parsing timecode from data....");
        int i = start;
        // This read lies outside the try, so an empty array throws ArrayIndexOutOfBoundsException
        // here instead of returning null.
        byte prefix = data[i];
        if (prefix != (byte)0xB1) {
            LogHelper.debug("TimeCodeUtil_ID3", "invalid byte....");
            return null;
        }
        LogHelper.debug("TimeCodeUtil_ID3", "passed validity check....");
        // Skips the marker and the byte after it, leaving i on the flags byte.
        i += 2;
        try{
            int tb = data[i++];
            String tz = null;
            int centiseconds = 0;
            int seconds = 0;
            int minutes = 0;
            int hours = 0;
            int day = 0;
            int month = 0;
            int year = 0;
            // Bit 0x80 marks a four-byte time group of centiseconds, seconds, minutes and hours,
            // each masked to six bits (0 to 63). Centiseconds is read only to advance the index
            // and does not appear in the output.
            if ((byte)(tb & 0x80) == (byte)0x80) {
                centiseconds = data[i++] & 0x3f;
                seconds = data[i++] & 0x3f;
                minutes = data[i++] & 0x3f;
                hours = data[i++] & 0x3f;
            }
            // Bit 0x40 marks a four-byte group of zone id, day, month and year. With neither bit
            // set nothing more is read and every field keeps 0.
            if ((byte)(tb & 0x40) == (byte)0x40) {
                int tid = data[i++] & 0x3f;
                tz = gmtOffsetFromId(tid);
                if (tz != null) {
                    TimeZone.getTimeZone(tz);
                }
                // Day keeps five bits (0 to 31), month four (0 to 15), and the year's low seven
                // bits are added to 2000, giving 2000 to 2127.
                day = data[i++] & 0x1f;
                month = data[i++] & 0xf;
                year = (data[i++] & 0x7f) + 2000;
            }

            tempDate = new String();
            // A null zone is concatenated as the text null. For example, flags 0x80 with seconds
            // 5, minutes 30 and hours 14 yields 0-0-0T14:30:5 null.
            tempDate = String.valueOf(year)+"-"+String.valueOf(month)
            + "-" + String.valueOf(day)
            + "T" + String.valueOf(hours)
            + ":" + String.valueOf(minutes)
            + ":" + String.valueOf(seconds)
            + " " + tz;
            
            LogHelper.debug("TimeCodeUtil_ID3", "date string: "+tempDate);
        }
        catch (Exception e)
        {
            // Reached when a flagged group extends past the end of data and an indexed read
            // throws.
            LogHelper.debug("TimeCodeUtil_ID3", "problem parsing time code");
            return null;
        }
        
        return tempDate;
    }
    
    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the input length
     * and an empty array gives an empty string. The & 0xFF stops negative bytes from producing a
     * negative index.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Performs the same two-character conversion for one byte, so (byte)0xB1 gives B1, and also
     * logs the result.
     */
    public static String byteToHex(byte bytes) {
        char[] hexChars = new char[2];
        int v;
        v = bytes & 0xFF;
        hexChars[0] = HEX_DIGITS[v >>> 4];
        hexChars[1] = HEX_DIGITS[v & 0x0F];
        LogHelper.debug("TimeCodeUtil_ID3","hexChars: " + new String(hexChars));
        return new String(hexChars);
    }
    /**
     * Maps a zone id, which the caller masks to 0 to 63, to GMT offset text. Ids with an empty
     * case and any unlisted id return null, which parseTimecode prints as null.
     */
    private static String gmtOffsetFromId(int id) {
        String offset = null;
        switch (id) {
        case 58:
            offset = "GMT+5:30";
            break;
        case 0:
            offset = "GMT+0:00";
            break;
        case 10:
            offset = "GMT-0:30";
            break;
        case 63:
            offset = "GMT+0:30";
            break;
        case 2:
            offset = "GMT-2:00";
            break;
        case 12:
            offset = "GMT-2:30";
            break;
        case 61:
            offset = "GMT+2:30";
            break;
        case 4:
            offset = "GMT-4:00";
            break;
        case 14:
            offset = "GMT-4:30";
            break;
        case 6:
            offset = "GMT-6:00";
            break;
        case 16:
            offset = "GMT-10:00";
            break;
        case 37:
            offset = "GMT+1:00";
            break;
        case 1:
            offset = "GMT-1:00";
            break;
        case 62:
            offset = "GMT+1:30";
            break;
        case 8:
            offset = "GMT-8:00";
            break;
        case 24:
            offset = "GMT+8:00";
            break;
        case 3:
            offset = "GMT-3:00";
            break;
        case 13:
            offset = "GMT-3:30";
            break;
        case 60:
            offset = "GMT+3:30";
            break;
        case 5:
            offset = "GMT-5:00";
            break;
        case 15:
            offset = "GMT-5:30";
            break;
        case 59:
            offset = "GMT+4:30";
            break;
        case 46:
            offset = "GMT+7:30";
            break;
        case 17:
            offset = "GMT-11:00";
            break;
        case 7:
            offset = "GMT-7:00";
            break;
        case 9:
            offset = "GMT-9:00";
            break;
        case 32:
            offset = "GMT+6:00";
            break;
        case 23:
            offset = "GMT+9:00";
            break;
        case 38:
            break;
        case 35:
            offset = "GMT+3:00";
            break;
        case 44:
            offset = "GMT+9:30";
            break;
        case 45:
            offset = "GMT+8:30";
            break;
        case 25:
            offset = "GMT+7:00";
            break;
        case 26:
            offset = "GMT-6:30";
            break;
        case 30:
            offset = "GMT-10:30";
            break;
        case 39:
            break;
        case 31:
            offset = "GMT-11:30";
            break;
        case 34:
            offset = "GMT+4:00";
            break;
        case 27:
            offset = "GMT-7:30";
            break;
        case 11:
            offset = "GMT-1:30";
            break;
        case 28:
            offset = "GMT-8:30";
            break;
        case 40:
            break;
        case 29:
            offset = "GMT-9:30";
            break;
        case 41:
            break;
        case 36:
            offset = "GMT+2:00";
            break;
        case 42:
            offset = "GMT+11:30";
            break;
        case 47:
            offset = "GMT+6:30";
            break;
        case 19:
            offset = "GMT+13:00";
            break;
        case 18:
            offset = "GMT-12:00";
            break;
        case 33:
            offset = "GMT+5:00";
            break;
        case 50:
            offset = "GMT+12:45";
            break;
        case 20:
            offset = "GMT+12:00";
            break;
        case 43:
            offset = "GMT+10:30";
            break;
        case 21:
            offset = "GMT+11:00";
            break;
        case 49:
            break;
        case 22:
            offset = "GMT+10:00";
            break;
        case 48:
            break;
        default:
            break;
        }
        return offset;
    }
}
