/*
 * Defines a class that has no fields, methods or constructors.
 */
package route;

public class MapOverlay1 {
}
