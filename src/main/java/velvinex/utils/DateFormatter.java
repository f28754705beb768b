/*
 * Parses date strings by trying several SimpleDateFormat patterns in turn and keeping the first
 * that parses. The constructor splits a "|"-separated pattern string into one formatter per token.
 * parseDate walks those formatters in order and throws when none accepts the input.
 */
package velvinex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Classe utilitária que permite o parse flexivel de strings
 * representando datas.
 * Usa array de formatos para realizar o parse
 */
public class DateFormatter {

	/**
	 * Reused SimpleDateFormat instances keep mutable state, so one DateFormatter should not be
	 * parsed from concurrently without synchronization.
	 */
	private SimpleDateFormat[] formats;
	private String formatString = null;
  public static String DEFAULT_FORMAT_STRING;
static{
DEFAULT_FORMAT_STRING = 
decode(toCharArray(""));

}	
  private static String[] messages = {
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),decode(toCharArray(""))
	};

	public DateFormatter() {
		this(DEFAULT_FORMAT_STRING);
	}

	public DateFormatter(String formatString) {
		this.formatString = formatString;
		// E.g. "dd/MM/yyyy | yyyy-MM-dd" yields two tokens, each trimmed into its own formatter;
		// bars with nothing between them produce no token, and a string of only bars yields zero
		// formats and an UnknownError.
		StringTokenizer tokens = new StringTokenizer(formatString,"|");
		formats = new SimpleDateFormat[tokens.countTokens()];
		if ( formats.length ==0) {
			throw new UnknownError( messages[4] + formatString + "");
		}
		for ( int i = 0; i < formats.length; i++) {
			formats[i] = new SimpleDateFormat( tokens.nextToken().trim() );
		}
	}

	public Date parseDate(String date) throws Exception {
		if ( date == null) {
			return null;
		}
		Date result = null;
		int formatCount = 0;
		SimpleDateFormat format = null;
		// Earlier patterns win, and SimpleDateFormat.parse is lenient by default and may consume
		// only a prefix, so a looser pattern listed first can accept input meant for a later one;
		// ParseException from each miss is swallowed.
		for (;formatCount<formats.length;formatCount++) {
			try {
				format = formats[formatCount];
				result =  format.parse( date );
			} catch (Exception ex) {}
				if ( result != null) {
					return result;
				}
		}//for
		// Reached only when every format failed, since null input returned early.
		if (result==null) {
			throw new Exception(messages[3] + date + messages[2] + formatString + "");
		}
		return result;
	}

	public SimpleDateFormat getFirstDateFormat() {
		// Index 0 always exists because the constructor rejects an empty format list.
		return formats[0];
	}

	public static void main(String args[]) throws Exception {
			DateFormatter dateParser = new DateFormatter();
			Date d  = dateParser.parseDate( messages[1] );
			System.out.println(messages[0] + d.toString());
		}
    private static char[] toCharArray(String s) {
		char[] ch1 = s.toCharArray();
        if (ch1.length == 1) { ch1[0] ^= 85; }
        return ch1;
	}
    
	private static String decode(char[] ch1){
		int length = (int) ch1.length;
		int i = 0;
		for(; i < (length = length); i++)
			ch1[i] = (char)(ch1[i] ^ ((char)(i % 5) == 0 ? 52 : 
(char)(i % 5) == 1 ? 28 : (char)(i % 5) == 2 ? 90 : 
(char)(i % 5) == 3 ? 114 : 85));
			return new String(ch1).intern();
	}
}
