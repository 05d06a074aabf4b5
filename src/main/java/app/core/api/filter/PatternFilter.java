package app.core.api.filter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.io.ReaderFactory;

/**
 * Accepts the names in one directory that match any regular expression of a comma-separated list.
 */
public class PatternFilter implements FilenameFilter {

    public final List<Pattern> patterns = new ArrayList<Pattern>();
    public final File directory;
    public final ReaderFactory readerFactory;

    public PatternFilter(String patternList, File directory, ReaderFactory readerFactory) {
        this.directory = directory;
        this.readerFactory = readerFactory;
        if (patternList != null) {
            for (String part : patternList.split(",")) {
                String regex = part.trim();
                if (regex.length() > 0) {
                    try {
                        patterns.add(Pattern.compile(regex));
                    } catch (PatternSyntaxException e) {
                        // a bad pattern matches nothing
                    }
                }
            }
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        if (directory != null && dir != null && !directory.equals(dir)) {
            return false;
        }
        for (Pattern pattern : patterns) {
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
