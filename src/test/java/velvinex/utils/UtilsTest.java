/*
 * Tests small helpers: DateFormatter, which tries several date patterns in turn; FileUtils, which
 * copies files with or without a target charset, reads a reader into a string and empties a
 * folder; and ConversionUtils, whose to-bytes and from-bytes methods must round-trip a value of
 * each type.
 */
package velvinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dateFormatterTriesEachPattern() throws Exception {
		// The patterns are split on " | ", and parseDate tries them in turn until one matches.
		DateFormatter formatter = new DateFormatter("yyyy-MM-dd | dd.MM.yyyy");
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		assertEquals("20200304", day.format(formatter.parseDate("2020-03-04")));
		assertEquals("20210605", day.format(formatter.parseDate("05.06.2021")));
		try {
			// A text that matches no pattern must throw.
			formatter.parseDate("March");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void fileUtilsCopyAndClear() throws Exception {
		File source = folder.newFile("a.txt");
		FileOutputStream out = new FileOutputStream(source);
		// getBytes and the InputStreamReader below both use the platform default charset, so the
		// plain copy reads back as the same text.
		out.write("h\u00e9llo".getBytes());
		out.close();
		File copy = new File(folder.getRoot(), "b.txt"), wide = new File(folder.getRoot(), "c.txt");
		FileUtils.copyFile(source, copy);
		// Reading this copy as UTF-16 must give the original text back.
		FileUtils.copyFile(source, wide, "UTF-16");
		assertEquals("h\u00e9llo", FileUtils.fileContentToString(new InputStreamReader(new FileInputStream(copy))));
		assertEquals("h\u00e9llo", FileUtils.fileContentToString(new InputStreamReader(new FileInputStream(wide), "UTF-16")));
		// The folder itself stays, since list() still returns an empty array rather than null.
		FileUtils.clearDir(folder.getRoot());
		assertEquals(0, folder.getRoot().list().length);
	}

	@Test
	public void conversionsRoundTrip() throws Exception {
		// Each value must survive its pair of conversions; the cases include a negative int, 2^40
		// (beyond int range) and -0.1.
		assertEquals(new Integer(-7), ConversionUtils.byteArrayToInteger(ConversionUtils.intToByteArray(-7)));
		assertEquals(new Integer(-7), ConversionUtils.byteArrayToInteger2(ConversionUtils.intToByteArray2(new Integer(-7))));
		assertEquals(new Long(1L << 40), ConversionUtils.byteArrayToLong(ConversionUtils.longToByteArray(new Long(1L << 40))));
		assertEquals(new Float(2.5f), ConversionUtils.byteArrayToFloat(ConversionUtils.floatToByteArray(new Float(2.5f))));
		assertEquals(new Double(-0.1), ConversionUtils.byteArrayToDouble(ConversionUtils.doubleToByteArray(new Double(-0.1))));
		assertEquals(new Date(123456789L), ConversionUtils.byteArrayToDate(ConversionUtils.dateToByteArray(new Date(123456789L))));
		assertEquals(Boolean.TRUE, ConversionUtils.byteArrayToBoolean(ConversionUtils.booleanToByteArray(Boolean.TRUE)));
		assertEquals("x", ConversionUtils.byteArrayToObject((byte[]) ConversionUtils.objectToByteArray("x")));
	}
}
