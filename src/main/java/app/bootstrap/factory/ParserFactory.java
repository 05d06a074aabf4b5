/*
 * Offers a parser factory whose only method always throws a not-found error instead of returning a
 * service tag.
 */
package app.bootstrap.factory;

import com.velledex.utilities.exceptions.NotFoundException;

import app.codec.JsonParser;
import app.net.base.ServiceTag;

public class ParserFactory {
    public static ServiceTag createParser(final JsonParser parser) throws NotFoundException {
        // The parser argument is never read, so every call, including with null, ends in this
        // exception.
        throw new NotFoundException("No parser for default partner");
    }
}
