/*
 * A ray that AABB's intersection methods take as their parameter.
 */
package unnamed;

public class Ray {
}
