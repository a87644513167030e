/*
 * Turns an ISO 8601 duration such as "PT1H2M3S" into a clock string such as "1:02:03", or into
 * "inf." when the duration has a year, month or day part. formatDuration pulls each unit out
 * through findUnit, pads the minutes and seconds, and joins them with colons.
 */
package music.wish.player.model2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationFormatter {

    public static String formatDuration(String duration)
    {
        StringBuilder builder = new StringBuilder();
        String formatted;
        String hours;
        String minutes;
        String seconds;
        
        // Any date unit followed by more text, for example "P1DT2H", stops here. A bare "P0D" does
        // not match this pattern and falls through to "0:00".
        if (duration.matches("P\\d+[YMD].+"))
        {
            formatted = "inf.";
        }
        else
        {
            hours = parseHours(duration);
            minutes = parseMinutes(duration);
            seconds = parseSeconds(duration);
            
            if(hours != null)
            {
                builder.append(hours);
                
                // Minutes are padded only when an hour is present: "PT1H5S" gives "1:00:05", while
                // "PT4M5S" gives "4:05".
                if(minutes != null && minutes.length() == 1)
                {
                    minutes = "0" + minutes;
                }
            }
            
            if(builder.length() != 0)
            {
                builder.append(":");
            }
            builder.append(minutes);
            
            // parseMinutes never returns null, so the builder is never empty here and this colon
            // is always added.
            if(builder.length() != 0)
            {
                builder.append(":");
            }
            builder.append(seconds);
            
            formatted = builder.toString();
        }
        
        return formatted;
    }
    
    private static String parseHours(String raw)
    {
        return findUnit(raw, 'H');
    }
    
    private static String parseMinutes(String raw)
    {
        String minutes = findUnit(raw, 'M');
        return minutes == null ? "0" : minutes;
    }
    
    private static String parseSeconds(String raw)
    {
        String seconds = findUnit(raw, 'S');
        return seconds != null && seconds.length() == 1 ? "0" + seconds : seconds != null ? seconds : "00";
    }

    private static String findUnit(String raw, char unit)
    {
        if (unit != 'H' && unit != 'M' && unit != 'S')
        {
            throw new IllegalArgumentException("Expecting 'H'/'M'/'S'; got " + unit);
        }

        Matcher matcher = Pattern.compile("(\\d+)" + unit).matcher(raw);
        // Only the first run of digits followed by the unit counts. The result is null when the
        // unit is absent.
        return matcher.find()? matcher.group(1) : null;
    }
}
