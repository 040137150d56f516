/*
 * Fits a least-squares affine map from the point set coordinatesA to coordinatesB in the
 * constructor, then derives its algebraic inverse from the fitted six parameters. The forward map
 * is x' = affine[0] + affine[1]x + affine[2]y and y' = affine[3] + affine[4]x + affine[5]y, and
 * invaffine uses the same layout in reverse. Every getter and transform method reads only these
 * two arrays, which the constructor fills once.
 */
package ranges;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class TransformationMatrix {
	/**
	 * Both arrays are indexed together, so coordinatesB must be at least as long as coordinatesA.
	 */
	public TransformationMatrix(Point2D.Double[] coordinatesA, Point2D.Double[] coordinatesB) {
		// Initializing estimation variables
		double sum_x = 0, sum_y = 0, sum_xy = 0, sum_xx = 0, sum_yy = 0,
			sum_Lon = 0, sum_Lonx = 0, sum_Lony = 0,
			sum_Lat = 0, sum_Latx = 0, sum_Laty = 0,
			divisor = 0;

		// Estimating affine parameters
		for (int i = 0; i < coordinatesA.length; i++) {
			// Accumulates the sums for the 3x3 normal equations of the x- and y-fits.
			sum_x = sum_x + coordinatesA[i].x;
			sum_y = sum_y + coordinatesA[i].y;
			sum_xy = sum_xy + coordinatesA[i].x * coordinatesA[i].y;
			sum_xx = sum_xx + coordinatesA[i].x * coordinatesA[i].x;
			sum_yy = sum_yy + coordinatesA[i].y * coordinatesA[i].y;
			sum_Lon = sum_Lon + coordinatesB[i].x;
			sum_Lonx = sum_Lonx + coordinatesB[i].x * coordinatesA[i].x;
			sum_Lony = sum_Lony + coordinatesB[i].x * coordinatesA[i].y;
			sum_Lat = sum_Lat + coordinatesB[i].y;
			sum_Latx = sum_Latx + coordinatesB[i].y * coordinatesA[i].x;
			sum_Laty = sum_Laty + coordinatesB[i].y * coordinatesA[i].y;
		}
		// Common divisor for all estimation equations
		divisor = coordinatesA.length*(sum_xx*sum_yy - sum_xy*sum_xy) + 2*sum_x*sum_y*sum_xy - sum_y*sum_y*sum_xx - sum_x*sum_x*sum_yy;
		
		// The parameters are solved by Cramer's rule. The divisor is the determinant of
		// [[n,Sx,Sy],[Sx,Sxx,Sxy],[Sy,Sxy,Syy]], so fewer than three non-collinear points give
		// zero and NaN or infinite parameters.
		affine[0] = (sum_Lon*(sum_xx*sum_yy - sum_xy*sum_xy) + sum_Lonx*(sum_y*sum_xy - sum_x*sum_yy) + sum_Lony*(sum_x*sum_xy - sum_y*sum_xx))/divisor;
		affine[3] = (sum_Lat*(sum_xx*sum_yy - sum_xy*sum_xy) + sum_Latx*(sum_y*sum_xy - sum_x*sum_yy) + sum_Laty*(sum_x*sum_xy - sum_y*sum_xx))/divisor;
		
		affine[1] = (sum_Lon*(sum_y*sum_xy - sum_x*sum_yy) + sum_Lonx*(coordinatesA.length*sum_yy - sum_y*sum_y) + sum_Lony*(sum_x*sum_y - sum_xy*coordinatesA.length))/divisor;
		affine[2] = (sum_Lon*(sum_x*sum_xy - sum_y*sum_xx) + sum_Lonx*(sum_x*sum_y - coordinatesA.length*sum_xy) + sum_Lony*(coordinatesA.length*sum_xx - sum_x*sum_x))/divisor;
		affine[4] = (sum_Lat*(sum_y*sum_xy - sum_x*sum_yy) + sum_Latx*(coordinatesA.length*sum_yy - sum_y*sum_y) + sum_Laty*(sum_x*sum_y - sum_xy*coordinatesA.length))/divisor;
		
		affine[5] = (sum_Lat*(sum_x*sum_xy - sum_y*sum_xx) + sum_Latx*(sum_x*sum_y - coordinatesA.length*sum_xy) + sum_Laty*(coordinatesA.length*sum_xx - sum_x*sum_x))/divisor;

		// Shifts the offsets so that input (x,y) is evaluated as (x+0.5, y+0.5). For example, A
		// (0,0),(1,0),(0,1) mapped to B (10,20),(12,20),(10,23) fits a0=10, a1=2, a5=3, a3=20,
		// which become a0=11 and a3=21.5.
		affine[0] = affine[0] + 0.5*affine[1]  + 0.5*affine[2];
		affine[3] = affine[3] + 0.5*affine[4]  + 0.5*affine[5];

		double a = affine[0];
		double b = affine[1];
		double c = affine[2];
		double d = affine[3];
		double e = affine[4];
		double f = affine[5];

		// denom is the negated determinant of [[b,c],[e,f]], so the signs below yield the true
		// inverse. A zero value gives infinite results.
		double denom = c * e - b * f;
		invaffine[0] = (a * f - c * d) / denom;
		invaffine[1] = -f / denom;
		invaffine[2] = c / denom;
		invaffine[3] = -(a * e - b * d) / denom;
		invaffine[4] = e / denom;
		invaffine[5] = -b / denom;
	}

	/**
	 * Returns the internal array itself, so a caller's writes change every later transform.
	 */
	public double[] getAffineParameters() {
		return affine;
	}

	public double[] getInverseAffineParameters() {
		return invaffine;
	}

	public AffineTransform getAlignmentTransform() {
		// Maps to AffineTransform's (m00, m10, m01, m11, m02, m12) order.
		return new AffineTransform(affine[1], affine[4], affine[2], affine[5], affine[0], affine[3]);
	}

	public Point2D.Double affineTransformCoordinates(Point2D.Double imageCoordinates) {
		double realWorldX = affine[0] + affine[1] * imageCoordinates.x + affine[2] * imageCoordinates.y;
		double realWorldY = affine[3] + affine[4] * imageCoordinates.x + affine[5] * imageCoordinates.y;
		return new Point2D.Double(realWorldX, realWorldY);
	}

	public Point2D.Double inverseAffineTransformCoordinates(Point2D.Double worldCoordinates) {
		double imageX = invaffine[0] + invaffine[1] * worldCoordinates.x + invaffine[2] * worldCoordinates.y;
		double imageY = invaffine[3] + invaffine[4] * worldCoordinates.x + invaffine[5] * worldCoordinates.y;
		return new Point2D.Double(imageX, imageY);
	}

	/**
	 * These initializers run before the constructor body, so the arrays already exist when it
	 * fills them.
	 */
	double[] affine = new double[6];
	double[] invaffine = new double[6];
}
