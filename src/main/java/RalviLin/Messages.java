package RalviLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Loads localized strings from a properties resource chosen by language and fills in "{n}"
 * arguments. All state is static and shared by the whole application.
 */
final class Messages 
{
    private static int languageId = 0;
    private static int displayMode = 0;
    private static int forcedLanguageId = 0;
    private static String locale = "";
    private static Hashtable bundle;

    /**
     * Overrides the use of language and display type autoconfiguration. The method is used
     * to prevent autoconfiguration when a user selects his personal language or input mode settings.
     * @param language: Language id to use from now on, bypassing any autoconfiguration.
     * @param mode: Display mode to use from now on, bypassing any autoconfiguration.
     * Set language to 0 to undo the override and return to auto-configuration mode.
     */
    static void setOverrides(int language, int mode)
    {
        // Passing mode 0 returns the display mode to automatic, whatever the language is.
        forcedLanguageId = language;
        displayMode  = mode;
    }

    /**
     * Get the current user locale. The information is generated only the first time and subsequently
     * retrieved from the static variable.
     * @return An ISO 639-1 alpha-2 language code of the user locale. Return an empty string on failure.
     */
    static String getLocale()
    {
        // An empty result is not cached, so a failed lookup is retried on each call. A null
        // property, or one shorter than two characters, ends up as "".
        if (locale.equals("")) {
            try {
                    locale = System.getProperty("microedition.locale");
                    locale  = locale.substring(0,2).toLowerCase();
            } catch (Throwable e) {
                locale = "";
            }
        }
        return locale;
    }

    /**
     * Get the ID of the user locale from the internal ID list. The information is generated only the first time and subsequently
     * retrieved from the static variable.
     * @see: LANG_XXX constants
     * @return The lang ID from the LANG_XXX constants. Return English on failure.
     */
    static int getLanguageId()
    {
        // A forced language always wins. The detected id is computed once and kept, and an
        // unmatched or empty locale maps to LANG_EN.
        if (forcedLanguageId == 0) {    //Only configure if language has not been overriden from application settings
            if (languageId==0) {
                getLocale();
                if (locale.equals("ru"))
                    languageId = LANG_RU;
                else
                if (locale.equals("ua") || locale.equals("uk"))
                    languageId = LANG_UKR;
                else
                if (locale.equals("vi") || locale.equals("vn"))
                    languageId = LANG_VN;
                else
                if (locale.equals("tr"))
                    languageId = LANG_TR;
                else
                    languageId = LANG_EN;
            }
            return languageId;
        } else
           return  forcedLanguageId;
    }

    /**
     * Returns the preferred display mode of the current phone locale.
     * @return The display mode id to use.
     */
    static int getDisplayMode()
    {
        // 0 means automatic: 2 for Russian, 3 for Ukrainian, 1 otherwise. Any other stored mode is
        // returned unchanged.
        switch (displayMode) {
            case 0:
                if (getLanguageId()==Messages.LANG_RU)
                {
                    return 2;
                }
                else
                if (getLanguageId()==Messages.LANG_UKR)
                {
                    return 3;
                }
                else
                {
                    return 1;
                }
            default:
                return displayMode;
        }
    }

    /**
     * Loads the messages file that matches the current locale.
     * @return true if the properties file was loaded; false on error.
     */
    private static boolean loadBundle() {
            InputStream stream = null;
            // Resources are found through the Runtime class, so each path must be absolute,
            // starting with '/'.
            Class cls = Runtime.getRuntime().getClass();
            try
            {
                // An id without a case leaves stream null, and the load fails.
                switch (getLanguageId()) {
                    case Messages.LANG_EN:
                        stream = cls.getResourceAsStream("/RalviLin/messages.properties");
                        break;
                    case Messages.LANG_RU:
                        stream = cls.getResourceAsStream("/RalviLin/messages_ru_RU.properties");
                        break;
                    case Messages.LANG_UKR:
                        stream = cls.getResourceAsStream("/RalviLin/messages_uk_UA.properties");
                        break;
                    case Messages.LANG_VN:
                        stream = cls.getResourceAsStream("/RalviLin/messages_vi_VN.properties");
                        break;  
                    case Messages.LANG_TR:
                        stream = cls.getResourceAsStream("/RalviLin/messages_tr_TR.properties");
                        break;                            
                }
                // On failure bundle stays null, so every later message request tries loading again
                // and returns "???".
                if(stream == null) {
                    formatArgument("Error when initializing localization support, reason: {0}",
                                  new Object[]{"No messages found"});
                    return false;
                }
                // bundle is set before parsing. If parsing throws, the entries read so far stay
                // and are used by later calls without a reload.
                bundle = new Hashtable();
                loadProperties(stream);
                return true;
            } catch(Exception e) {
                formatArgument("Error when initializing localization support, reason: {0}",
                              new Object[]{e.getMessage()});
                return false;
            }
    }

    /**
     * Get the localized message from the message file of the matching locale; return "???" on failure.
     * @param the ID of the message, as defined in the locale-specific file.
     * @return a String with the message.
     */
    static String getMessage(String key) {
            return formatMessage(key, null);
    }

    /**
     * Get the localized message from the message file of the matching locale; return "???" on failure.
     * The {0} notation is supported.
     * @param the ID of the message, as defined in the locale-specific file.
     * @param args message arguments.
     * @return a String with the message.
     */
    static String formatMessage(String key, Object[] args) {
        // The bundle is loaded once, so a later language change does not reload it.
        if(bundle == null) {
            if(! loadBundle()) {
                return "???";
            }
        }
        StringBuffer sb = new StringBuffer();
        String format = (String)bundle.get(key);
        if(format == null) {
            return "???";
        }
        // Braces nest, and only the outermost pair is replaced; its inner text must be an argument
        // index. "Call {0} now" with args {"x"} gives "Call x now", while "{a}" or a missing
        // argument gives "???".
        int max = format.length();
        int opar = 0;
        int start = -1;
        int last = 0;

        for(int i = 0; i < max; i++) {
            if(format.charAt(i) == '{') {
                opar++;
                if(opar == 1) {
                    start = i;
                    sb.append(format.substring(last,i));
                    last = start;
                }
            } if(format.charAt(i) == '}') {
                opar--;
                if(opar == 0) {
                    sb.append(formatArgument(format.substring(start + 1, i),
                                             args));
                    start = -1;
                    last = i + 1;
                }
            }
        }
        // An unclosed '{' makes the rest of the text an argument index.
        if(opar > 0) {
            sb.append(formatArgument(format.substring(start + 1), args));
        } else {
            sb.append(format.substring(last));
        }
        return sb.toString();
    }

    /**
     * Extract the key/value pairs from a raw properties file. Note: this isn't a fully compliant
     * property decoder but it's enough to cover the NetCall application needs.
     * @param stream an InputStream to read the properties from.
     */
    private static synchronized void loadProperties(InputStream stream) 
        throws IOException 
    {
        // The reader decodes the file with the platform default encoding.
        InputStreamReader pStream = new InputStreamReader(stream);
        String line;
        while((line = readLine(pStream)) != null) {
            if(line.length() > 0) {
                int flength = line.length();
                int inpos = 0;
                String wsChars = " \t\r\n\f";
                char comments = '#';
                char comments2 = '!';
                String keyvalseps = "=:";
                char ch;

                // Leading whitespace is skipped, and a line whose first other character is '#' or
                // '!' is a comment.
                while(inpos < flength &&
                      wsChars.indexOf(line.charAt(inpos)) != -1) inpos++;
                if(inpos == flength) {
                    // Empty line, ignore
                    continue;
                }
                ch = line.charAt(inpos);
                if(ch == comments || ch == comments2) {
                    // Comment line ignore
                    continue;
                }

                // Lines are joined before the key is split, so a key or value can span lines.
                // Leading whitespace of each continuation line is dropped: "k=a\" followed by "
                // b" gives "k=ab".
                while(isLineContinued(line)) {
                    String nextLine = readLine(pStream);

                    // At end of input the trailing backslash is removed and joining stops.
                    if(nextLine == null) {
                        nextLine = "";
                    }
                    String loppedLine = line.substring(0, flength - 1);
                    // Advance beyond whitespace on new line
                    int startIndex = 0;
                    while(startIndex < nextLine.length() &&
                          wsChars.indexOf(nextLine.charAt(startIndex)) != -1) startIndex++;
                    nextLine = nextLine.substring(startIndex,nextLine.length());
                    line = loppedLine + nextLine;
                    flength = line.length();
                }

                int keyLen = inpos;
                int valueStart = keyLen;

                // The key ends at the first unescaped '=', ':' or whitespace. A backslash makes
                // the next character part of the key, so "a\=b=c" gives key "a=b".
                while(keyLen < flength) {
                    ch = line.charAt(keyLen);
                    if(ch == '\\') {
                        keyLen++;
                    } else if(keyvalseps.indexOf(ch) != -1) {
                        valueStart = keyLen;
                        break;
                    } else if(wsChars.indexOf(ch) != -1) {
                        valueStart = keyLen;
                        break;
                    }
                    keyLen++;
                }

                // Whitespace, at most one separator, then whitespace are skipped, so "k = v",
                // "k:v" and "k v" all give value "v".
                while(valueStart < flength &&
                      wsChars.indexOf(line.charAt(valueStart)) != -1) valueStart++;
                if(valueStart < flength &&
                   keyvalseps.indexOf(line.charAt(valueStart)) != -1) valueStart++;
                while(valueStart < flength &&
                      wsChars.indexOf(line.charAt(valueStart)) != -1) valueStart++;

                String prop = line.substring(inpos,keyLen);
                // A line holding only a key gets an empty value.
                String rawValue = (keyLen < flength) ? line.substring(valueStart, flength) : "";
                String key = unescape(prop);
                // The value goes back to bytes in the default encoding and is then read as UTF-8.
                // It comes out right only when that encoding maps each character read back to its
                // original byte.
                byte[] temp = unescape(rawValue).getBytes();

                String result = decodeUtf8(temp,0,temp.length);
                // A repeated key keeps its last value.
                bundle.put(key, result);
            }
        }
    }

    /**
     * Both '\r' and '\n' end a line, so "\r\n" yields an extra empty line that the caller skips.
     * null means end of input with nothing buffered.
     */
    private static String readLine(InputStreamReader stream) 
        throws IOException 
    {
        StringBuffer buf = new StringBuffer("");
        int c;
        while((c = stream.read()) != -1) {
            if(c == '\r' || c == '\n') {
                return buf.toString();
            }
            buf.append((char)c);
        }
        if(buf.length() > 0) {
            return buf.toString();
        } else {
            return null;
        }
    }

    /**
     * An odd count of trailing backslashes means a continuation. "a\" continues; "a\\" ends in a
     * literal backslash and does not.
     */
    private static boolean isLineContinued(String line) {
        int slashCount = 0;
        int index = line.length() - 1;
        while(index >= 0 && line.charAt(index--) == '\\') slashCount++;
        if(slashCount % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }

    private static String unescape(String buf) {
        int max = buf.length();
        char c;
        StringBuffer result = new StringBuffer(max);
        int i = 0;

        while(i < max) {
            if ((c = buf.charAt(i++)) == '\\') {
                c = buf.charAt(i++);
                if(c == 'u') {
                    int value = 0;

                    for(int xi = 0; xi < 4; xi++) {
                        switch(c = buf.charAt(i++)) {
                        case '0': case '1': case '2': case '3':
                        case '4': case '5': case '6': case '7':
                        case '8': case '9':
                            value = (value << 4) + c - '0';
                            break;
                        case 'a': case 'b': case 'c':
                        case 'd': case 'e': case 'f':
                            value = (value << 4) + 10 + c - 'a';
                            break;
                        case 'A': case 'B': case 'C':
                        case 'D': case 'E': case 'F':
                            value = (value << 4) + 10 + c - 'A';
                            break;
                        default:
                            return "???";
                        }
                    }
                    result.append((char)value);
                } else {
                    // Any other escaped character stands for itself, so "\=" gives '='.
                    if(c == 't') {
                        c = '\t';
                    } else if(c == 'r') {
                        c = '\r';
                    } else if(c == 'n') {
                        c = '\n';
                    } else if(c == 'f') {
                        c = '\f';
                    }
                    result.append(c);
                }
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Non-numeric text, null args, an index out of range or a null argument all give "???".
     */
    private static String formatArgument(String argument, Object[] args) {
        int index;
        try {
            index = Integer.parseInt(argument);
        } catch(NumberFormatException nfe) {
            return "???";
        }
        if(args == null || index < 0 || index >= args.length ||
           args[index] == null) {
            return "???";
        }
        return args[index].toString();
    }

    /**
     * Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9. A lone continuation byte (10xxxxxx)
     * gives '?'.
     */
    static String decodeUtf8(byte[] b, int n, int length) 
    {
        StringBuffer returnStringBuffer = new StringBuffer();
        char c;
        for(int i=0; i<length; i++)
        {   // only works with 3 byte codes
            if ((b[i] & 0x80) == 0) 
            {  // 1 byte
                c = (char) b[i];
            } 
            else
            if ((b[i] & 0xe0) == 0xc0) 
            {  // 2 byte
                c = 0;
                c |= (b[i] & 0x1f) << 6;
                c |= b[++i] & 0x3f;
            } 
            else
            if ((b[i] & 0xf0) == 0xe0) 
            {  // 3 byte
                c = 0;
                c |= (b[i] & 0x0f) << 12;
                c |= (b[++i] & 0x3f) << 6;
                c |= b[++i] & 0x3f;
            } 
            else
            if ((b[i] & 0xf8) == 0xf0) 
            {  // 4 bytes (truncated to a single char)
                c = 0;
                c |= (b[i] & 0x07) << 18;
                c |= (b[++i] & 0x3f) << 12;
                c |= (b[++i] & 0x3f) << 6;
                c |= b[++i] & 0x3f;
            }
            else 
            {  // illegal utf8 code
                c = '?';
            }
            returnStringBuffer.append(c);
        }
        return returnStringBuffer.toString();
    }


    /**
     * Example: U+00E9 gives 0xC3 0xA9, and U+20AC gives 0xE2 0x82 0xAC.
     */
    static byte[] encodeUtf8(String s) 
    {
        int v;
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        try
        {
            int length = s.length();
            for(int i=0;i<length;i++)
               {   // only works with 3 byte codes
                   v = 0;
                   // The mask keeps v within 0..0xFFFF.
                   v |= (0x0000FFFF & s.charAt(i));

                     if((v >= 0) && (v < 0x80))
                     {    sb.write((byte)v);
                     }
                     else
                     if((v > 0x007F) && (v < 0x0800))
                     {    sb.write((byte)(((v >>> 6 )&  0x1F) | 0xC0));
                          sb.write((byte)(((v >>> 0 )&  0x3F) | 0x80));
                     }
                     else
                     if((v > 0x07FF) && (v < 0x00010000))
                     {    sb.write((byte)(((v >>> 12)&  0xF ) | 0xE0));
                          sb.write((byte)(((v >>> 6 )&  0x3F) | 0x80));
                          sb.write((byte)(((v >>> 0 )&  0x3F) | 0x80));
                     }
                     else
                     if((v > 0x00FFFF) && (v < 0x000FFFFF))
                     {    sb.write((byte)(((v >>> 18) &  0x07) | 0xF0));
                          sb.write((byte)(((v >>> 12) &  0x3F) | 0x80));
                          sb.write((byte)(((v >>> 6 ) &  0x3F) | 0x80));
                          sb.write((byte)(((v >>> 0 ) &  0x3F) | 0x80));
                     }
               }
              sb.flush();
        }
        catch (Exception e){};

        // Exceptions are swallowed, and whatever bytes were written so far are returned.
        return sb.toByteArray();
    }

    /** Language id for English messages */
    static final int LANG_EN = 1;
    /** Language id for Russian messages */
    static final int LANG_RU = 2;
    /** Language id for Ukranian messages */
    static final int LANG_UKR = 3;
    /** Language id for Vietnam messages */
    static final int LANG_VN = 4;
    /** Language id for Turkish messages */
    static final int LANG_TR = 5;
}
