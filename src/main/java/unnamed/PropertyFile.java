/*
 * Loads key=value text into the map inherited from CustomHashMap, storing values as Strings or, in
 * numeric mode, as Integers. The file-name constructors open a class-path resource, load it in
 * string mode and close the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Properties file reader.
 */
public class PropertyFile extends CustomHashMap 
{

	private boolean numberValues;
	private char separator = '=';
	private char commentChar = '#';

	public PropertyFile() 
        {
	}
	
	public PropertyFile(String fileName) throws IOException 
        {
		this(fileName, null);
	}
	
	public PropertyFile(String fileName, String encoding) throws IOException 
        {
		// Class.getResourceAsStream resolves the name relative to this class's package unless the
		// name starts with '/'.
		InputStream is = this.getClass().getResourceAsStream(fileName);
		try 
                {
			this.load(is, encoding, false);                    
		} 
                finally 
                {
			is.close();
		}
	}

	public String getString(String key) 
        {
		// The cast throws ClassCastException for values loaded in numeric mode, because those are
		// stored as Integers.
		return (String)get(key);
	}
	
	/**
	 * Reads in 2 KB chunks and splits each line at the first '='. A line without '=' throws
	 * IOException. A line is stored only once its LF, or its CR and the character after it, has been
	 * read.
	 */
	public void load(InputStream is, String encoding, boolean use_numeric) throws IOException 
        {
		// readed is the byte count of the latest read, and buffered_length is the number of bytes
		// carried at the front of the buffer from the previous read.
		int readed=0;
		numberValues = use_numeric;
		int bufferSize=2*1024;
		byte[] buffer=new byte[bufferSize];
		int buffered_length=0;
		int line_end=0;
		// Each read fills the buffer after the carried bytes, so a line split across two reads is
		// decoded whole the next time.
		while( (readed = is.read(buffer, buffered_length, bufferSize-buffered_length)) != -1 ) 
                {
			String lines;
			if( encoding!=null )
				lines=new String(buffer, 0, readed+buffered_length, encoding);
			else
				lines=new String(buffer, 0, readed+buffered_length);
 

			int offset=0;
			boolean have_line=true;
			while( have_line ) 
                        {
                            have_line=false;
                            char line_separator='\n';
                            for( int i=offset; i<lines.length(); i++ ) 
                            {
                                line_separator=lines.charAt(i);
                                // a CR that ends the read waits for its LF
                                if( line_separator=='\r' && i+1<lines.length() || line_separator=='\n' ) 
                                {
                                    have_line=true;
                                    line_end=i;
                                    break;
                                }
                            }
                            if( have_line ) 
                            {
                                // lines starting with the comment char are skipped
                                if(offset!=lines.indexOf(commentChar,offset)) 
                                {
                                    // A '#' later in the line stays part of the key or value. An
                                    // empty line also throws, because its first '=' lies beyond
                                    // its end or does not exist.
                                    final int sep_pos=lines.indexOf(separator, offset);
                                    if( sep_pos==-1 || sep_pos>line_end )
                                        throw new IOException("no "+separator+" separator: "+lines.substring(offset,line_end));
                                    String key = lines.substring(offset, sep_pos);
                                    // Key and value are not trimmed: "a = b" stores the key "a "
                                    // with the value " b".
                                    String value = lines.substring(sep_pos+1, line_end);
                                    if( numberValues ) 
                                    {
                                        try 
                                        {
                                            this.put(key, Integer.valueOf(value));
                                        } 
                                        catch( NumberFormatException e ) 
                                        {
                                            // A value that is not a decimal integer is rethrown as
                                            // an IOException.
                                            throw new IOException(e.toString());
                                        }
                                    } 
                                    else 
                                    this.put(key, value);
                                }

                                // A CR is taken as the first half of a CR LF pair, so two
                                // characters are skipped.
                                if(line_separator=='\r') 
                                    offset=line_end+2;
                                else
                                    offset=line_end+1;
        
                            }
                        }
			// keep the unfinished last line for the next read; offset counts chars, the buffer bytes
			if( encoding!=null )
				offset=lines.substring(0, offset).getBytes(encoding).length;
			else
				offset=lines.substring(0, offset).getBytes().length;
			// Bytes after the last complete line move to the front: if a 100-byte read ends its
			// last full line at byte 90, 10 bytes are carried over.
			if( offset<readed+buffered_length ) 
                        {
                            buffered_length=readed+buffered_length-offset;
                            System.arraycopy(buffer, offset, buffer, 0, buffered_length);
			} 
                        else 
                        {
                            buffered_length=0;
			}
			// a line longer than the buffer doubles it
			if( buffered_length==bufferSize ) 
                        {
                            // For example, a 2048-byte buffer filled by one unfinished line
                            // becomes 4096 bytes.
                            byte[] bigger=new byte[bufferSize*=2];
                            System.arraycopy(buffer, 0, bigger, 0, buffered_length);
                            buffer=bigger;
			}
		} 
	}


}
