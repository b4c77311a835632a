/*
 * A ray that AABB's intersection methods take as their parameter: the origin (x, y, z) and the
 * direction (dx, dy, dz).
 */
package unnamed;

public class Ray {
	public float x, y, z;
	public float dx, dy, dz;

	public Ray(float x, float y, float z, float dx, float dy, float dz) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}
}
