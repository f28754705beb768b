/*
 * Provides file and stream helpers that read a Reader fully into a String, copy files or streams
 * in fixed-size byte blocks, copy a file while re-encoding its characters, and delete the entries
 * of a directory. The byte copies all funnel into copyStream(in, out, blockSize), which closes
 * both streams when it finishes. Callers therefore must not reuse streams they pass to it.
 */
package velvinex.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
*
* Classe Utilitária para Manipulações com arquivos
*
*/
public class FileUtils {

	private static String[] messages = {

        decode("".toCharArray()),

        decode("".toCharArray()),

        decode("".toCharArray())

	};
	
	static int bufferSize = 8192;

    public static  String fileContentToString (Reader reader) throws Exception{

		StringBuffer stringBuffer = new StringBuffer();

		char[] buffer = new char[bufferSize];

		int count = 0;

		// Stops when read returns -1 at end of input; the reader is left open for the caller to
		// close.
		while ( (count = reader.read( buffer )) > 0 ) {

			stringBuffer.append( buffer, 0, count );

		}

		return stringBuffer.toString();

	}

	/**

	 * Copia um arquivo para outro

	 */

	public static void copyFile( File source, File target ) throws IOException {

		copyFile( source, target, 1024 );

	}

	/**

	 * Copia um arquivo para outro

	 */

	public static void copyFile( File source, File target, int blockSize ) throws IOException {

		InputStream in = new FileInputStream( source );

		try {

			// The FileOutputStream opened here is closed by copyStream; if opening it fails, the
			// finally still closes in.
			copyStream( in, new FileOutputStream( target ), blockSize );

		} finally {

			// copyStream has usually closed in already; closing a closed FileInputStream again has
			// no effect.
			in.close();

		}

	}

	/**

	 * Copia o conteudo de um InputStream em um OutputStream

	 */

	public static void copyStream( InputStream in, OutputStream out, int blockSize ) throws IOException {

		byte[] rawData = new byte[blockSize];

		int bytesRead = 0;

		try {

			// The last block may be shorter than blockSize, so only bytesRead bytes are written
			// each pass.
			while ( (bytesRead = in.read( rawData )) != -1 ) {

				out.write( rawData, 0, bytesRead );

			}

		} finally {

			in.close();

			out.close();

		}

	}

	/**

	 * Copia o conteudo de um InputStream em um OutputStream

	 */

	public static void copyStream( InputStream in, OutputStream out ) throws IOException {

		copyStream( in, out, 1024 );

	}

	/**

	 * Apaga os arquivos do diretório especificado.

	 */

	public static void clearDir( File dir ) throws IOException {

		if ( ! dir.exists() ) {

			// A missing path gets messages[0], and an existing non-directory gets messages[1].
			throw new IOException( messages[0] );

		}

		if ( ! dir.isDirectory() ) {

			throw new IOException( messages[1] );

		}

		File[] fileList = dir.listFiles();

		// Only direct entries are removed; File.delete returns false without throwing for a
		// non-empty subdirectory, and that result is not checked here.
		for ( int i = 0 ; i < fileList.length ; i++ ) {

			fileList[i].delete();

		}

	}

	/**

	 * Copia um arquivo para outro, gravando o destino com o encoding informado.

	 */

	public static void copyFile( File source, File target,String encoding ) throws IOException {

		// The source is decoded with the platform default charset, while the target is written
		// with the given encoding, one character at a time through the buffers.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream( source )));

		BufferedWriter out = null;

		try {

			// An unknown encoding name throws UnsupportedEncodingException here; out then stays
			// null and only in is closed.
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( target ), encoding));

			int c;

			while ((c = in.read()) != -1)
 out.write((char)c);

			out.flush();

		} finally {

			in.close();

			if ( out != null ) out.close();

		}

	}
private static String decode(char[] ch1){
		int length = (int) ch1.length;
		int i = 0;
		for(; i < (length = length); i++)
			ch1[i] = (char)(ch1[i] ^ ((char)(i % 5) == 0 ? 53 : 
(char)(i % 5) == 1 ? 7 : (char)(i % 5) == 2 ? 54 : 
(char)(i % 5) == 3 ? 109 : 1));
			return new String(ch1).intern();
	}
}
