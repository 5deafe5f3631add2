package inferno.parse2;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SimpleParser {
    /**
     * @return the whitespace-separated tokens of the line, lower-cased when toLowerCase is set
     */
    public static String[] getTokens(String line, boolean toLowerCase) {
        // Trimming first avoids an empty leading token. A blank line still yields one empty token.
        return lowerCase(line, toLowerCase).trim().split("\\s+");
    }
    
    /**
     * @return the line, lower-cased when toLowerCase is set, read as a JSON object
     * @throws IOException when the line is not a JSON object
     */
    public static JSONObject getJsonLine(String line, boolean toLowerCase) throws IOException {
        Object json;
        try {
            // Lower-casing applies to keys and string values alike.
            json = new JSONParser().parse(lowerCase(line, toLowerCase));
        } catch (ParseException e) {
            // The message keeps the line as given, before any lower-casing.
            throw new IOException("not a JSON line: " + line, e);
        }
        // The parser also returns arrays, strings and numbers, and those are refused here.
        if (!(json instanceof JSONObject)) {
            throw new IOException("not a JSON object: " + line);
        }
        return (JSONObject)json;
    }
    
    private static String lowerCase(String line, boolean toLowerCase) {
        return toLowerCase ? line.toLowerCase() : line;
    }
}
