/*
 * Small mutable 3D float vector with static dot, add, subtract and cross helpers that each return
 * a new vector, plus in-place normalization.
 */
package net.belrolix.lib;

public class Vector3D {
    public float x,y,z;
	public Vector3D() {
	}
	public Vector3D( float ax, float ay, float az ) {
		x = ax;
		y = ay;
		z = az;
	}
	public void set( float ax, float ay, float az) {
		x = ax;
		y = ay;
		z = az;
	}
	static float Dot( final Vector3D v1, final Vector3D v2 ) {
        return v1.x * v2.x + v1.y * v2.y  + v1.z * v2.z;	    
	}
	static Vector3D Sub( final Vector3D lv, final Vector3D rv ) {
		return new Vector3D( lv.x - rv.x, lv.y - rv.y, lv.z - rv.z );
	}
    static Vector3D Add( final Vector3D lv, final Vector3D rv ) {
        return new Vector3D( lv.x + rv.x, lv.y + rv.y, lv.z + rv.z );
    }
	/**
	 * Cross product in right-handed order, e.g. (1,0,0) crossed with (0,1,0) gives (0,0,1).
	 */
	static Vector3D Cross( final Vector3D lv, final Vector3D rv ) {
		Vector3D res = new Vector3D();
		res.x = lv.y * rv.z - lv.z * rv.y;
		res.y = lv.z * rv.x - lv.x * rv.z;
		res.z = lv.x * rv.y - lv.y * rv.x;
		return res;
	}
	void normalize() {
		float c = (float) Math.sqrt( x * x + y * y + z * z );
		// Near-zero lengths are left unchanged rather than divided, so a zero vector stays (0,0,0)
		// instead of turning into NaN.
		if( c < 0.0001f ) {
			return;
		}
		x /= c;
		y /= c;
		z /= c;
	}
}
