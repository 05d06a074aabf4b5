/*
 * Declares an empty abstract class with no members or constructors of its own.
 */
package app.injection;

public abstract class Injectors {
}
