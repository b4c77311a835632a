package unnamed;

/**
 * Lookup tables for sine and cosine of angles in degrees.
 * 
 */
public final class TrigLookup {
	
	private static final float[] sinTable = new float[4096];
	private static final float[] cosTable = new float[4096];
	 
	static {
		for(int i = 0; i < 4096; i++) {
			sinTable[i] = (float)Math.sin((i + 0.5f) / 4096f * (float)Math.PI * 2f);
			cosTable[i] = (float)Math.cos((i + 0.5f) / 4096f * (float)Math.PI * 2f);
		}
		for(int j = 0; j < 360; j+=90) {
			sinTable[(int)(j * 11.377778f) & 4095]= (float)Math.sin(j * Math.PI / 180.0);
			cosTable[(int)(j * 11.377778f) & 4095]= (float)Math.cos(j * Math.PI / 180.0);
		}
	}
	 
	public static final float sin(float degrees) {
		return sinTable[(int)(degrees * 11.377778f) & 4095];
	}
	 
	public static final float cos(float degrees) {
		return cosTable[(int)(degrees * 11.377778f) & 4095];
	}
	
	/**
	 * Constrains angle (degrees) to within -180 to 180
	 */
	
	public static double wrapAngle(double degrees) {
		// to radians
		double radians = Math.toRadians(degrees);
		// get cosine and sine
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		// get it back out using inverse tangent
		double wrapped = Math.atan2(sin, cos);
		// to degrees, as atan2 returns radians by default
		return Math.toDegrees(wrapped);
	}
}
