/*
 * Holds a private list of items of element type E.
 */
package app.codec;

import java.util.List;

public class ListHolder <E> {
    private List<E> items;
}
