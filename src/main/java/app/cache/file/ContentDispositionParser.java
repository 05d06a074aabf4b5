package app.cache.file;

import com.velledex.utilities.exceptions.NotFoundException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses Content-Disposition header values
 * 
 *
 */
public class ContentDispositionParser
{
    public final String _header;
    
    public ContentDispositionParser(final String httpHeader)
    {
        _header = httpHeader;
    }
    
    /**
     * Extracts the filename field from a Content-Disposition header, if available.
     * Example: 'Content-Disposition: attachment; filename="manual.pdf"'
     * 
     * @return the filename
     * 
     * @throws NotFoundException
     */
    public String getFilename() throws NotFoundException
    {
        if(_header == null)
        {
            throw new NotFoundException("No Content-Disposition hdr present");
        }
        
        // Matching needs the literal header name and "attachment;" prefix, case-insensitively; the
        // filename stops at a quote or carriage return.
        Pattern p = Pattern.compile("(?si)Content-Disposition: attachment;\\s*filename=\"?([^\"\r]+)\"?.*");
        Matcher m = p.matcher(_header);
        
        if(!m.matches())
        {
            throw new NotFoundException("No filename in header: "+_header);
        }
        else
        {
            // The pattern has one group, so this is the captured filename.
            return m.group(m.groupCount());
        }
    }
}
