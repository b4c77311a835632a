/*
 * Axis-aligned box with min corner (x0,y0,z0) and max corner (x1,y1,z1), used for overlap tests,
 * growing, repositioning and ray queries. moveTo and moveRet change the box in place. Both grow
 * overloads return a new box and leave this one as it is. The two ray methods run the same
 * per-axis slab steps and differ only in what they return.
 */
package com.vallabex.game.physics;

import unnamed.Ray;

public class AABB {
	public float x0, y0, z0, x1, y1, z1;
	/**
	 * Package-private, and true unless the seven-argument constructor sets it otherwise.
	 */
	boolean pickable = true;

	public AABB(float x0, float y0, float z0, float x1, float y1, float z1) {
		this.x0 = x0;
		this.y0 = y0;
		this.z0 = z0;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
	}
	
	public AABB(float x0, float y0, float z0, float x1, float y1, float z1, boolean pickable) {
		this(x0, y0, z0, x1, y1, z1);
		this.pickable = pickable;
	}
	
	/**
	 * The tests use >=, so boxes that only share a face or edge still count as colliding.
	 */
	public boolean collides(AABB aabb)
	{
		if (!(this.x1 >= aabb.x0) || !(aabb.x1 >= this.x0)) return false;
        if (!(this.y1 >= aabb.y0) || !(aabb.y1 >= this.y0)) return false;
        if (!(this.z1 >= aabb.z0) || !(aabb.z1 >= this.z0)) return false;
        
        return true;
	}
	
	/**
	 * Moves the min corner to (x,y,z) and keeps the size. Each max is computed before its min is
	 * overwritten, because the width comes from the old min. For example, (0,0,0)-(1,2,1) moved to
	 * (5,0,0) becomes (5,0,0)-(6,2,1).
	 */
	public void moveTo(float x, float y, float z)
	{
		this.x1 = x + (this.x1 - this.x0);
		this.y1 = y + (this.y1 - this.y0);
		this.z1 = z + (this.z1 - this.z0);
		this.x0 = x;
		this.y0 = y;
		this.z0 = z;
	}

	public AABB grow(float e)
	{
		return new AABB(x0 - e, y0 - e, z0 - e, x1 + e, y1 + e, z1 + e);
	}

	public AABB grow(float xa, float ya, float za) {
		return new AABB(x0 - xa, y0 - ya, z0 - za, x1 + xa, y1 + ya, z1 + za);
	}

	/**
	 * The arguments are used as the new min corner, not as an offset. This box is changed and then
	 * returned, so calls can be chained.
	 */
	public AABB moveRet(float xa, float ya, float za) {
		moveTo(xa, ya, za);

		return this;
	}
	
	// slab test on each axis, from the ray's origin along its direction
	public float timeToIntersect(Ray ray) {
		float tmin = (x0 - ray.x) / ray.dx;
		float tmax = (x1 - ray.x) / ray.dx;

		if (tmin > tmax) {
			float temp = tmin;
			tmin = tmax;
			tmax = temp;
		}

		float tymin = (y0 - ray.y) / ray.dy;
		float tymax = (y1 - ray.y) / ray.dy;

		if (tymin > tymax) {
			float temp = tymin;
			tymin = tymax;
			tymax = temp;
		}

		if ((tmin > tymax) || (tymin > tmax))
			return Float.POSITIVE_INFINITY;

		if (tymin > tmin)
			tmin = tymin;

		if (tymax < tmax)
			tmax = tymax;

		float tzmin = (z0 - ray.z) / ray.dz;
		float tzmax = (z1 - ray.z) / ray.dz;

		if (tzmin > tzmax) {
			float temp = tzmin;
			tzmin = tzmax;
			tzmax = temp;
		}

		if ((tmin > tzmax) || (tzmin > tmax))
			return Float.POSITIVE_INFINITY;

		if (tzmin > tmin)
			tmin = tzmin;

		if (tzmax < tmax)
			tmax = tzmax;
		
		if (tmax < 0 || tmin < 0) return Float.POSITIVE_INFINITY;

		return tmax;
	}
	
	// normal of surface hit
	public int getHitAxis(Ray ray) {
		float tmin = (x0 - ray.x) / ray.dx;
		float tmax = (x1 - ray.x) / ray.dx;

		if (tmin > tmax) {
			float temp = tmin;
			tmin = tmax;
			tmax = temp;
		}

		float tymin = (y0 - ray.y) / ray.dy;
		float tymax = (y1 - ray.y) / ray.dy;

		if (tymin > tymax) {
			float temp = tymin;
			tymin = tymax;
			tymax = temp;
		}

		if ((tmin > tymax) || (tymin > tmax))
			return 0;

		if (tymin > tmin)
			tmin = tymin;

		if (tymax < tmax)
			tmax = tymax;

		float tzmin = (z0 - ray.z) / ray.dz;
		float tzmax = (z1 - ray.z) / ray.dz;

		if (tzmin > tzmax) {
			float temp = tzmin;
			tzmin = tzmax;
			tzmax = temp;
		}

		if ((tmin > tzmax) || (tzmin > tmax))
			return 0;

		if (tzmin > tmin)
			tmin = tzmin;

		if (tzmax < tmax)
			tmax = tzmax;

		if (tmax < 0 || tmin < 0)
			return 0;
		
		if (tmin == tzmin) return 48;
		else if (tmin == tymin) return 3;
		else return 12;
	}

}
