/*
 * Converts between packed ARGB ints and a color-appearance model holding hue, chroma, lightness J
 * and derived values. fromInt linearizes sRGB, maps it through ColorMath's XYZ and LMS matrices,
 * applies the viewing conditions' discount and nonlinear compression, then derives hue, J and
 * chroma. fromJch builds the same object straight from J, chroma and hue. toInt reverses the
 * forward steps for the given viewing conditions and hands XYZ to ColorConverter; both factories
 * use ViewingConditions.DEFAULT.
 */
package app.color;

import android.graphics.Color;

import colorconvert.ColorConverter;
import colormath.ColorMath;

public final class Cam16Color {
  public final float brightness;
  
  public final float chroma;
  
  public final float colorfulness;
  
  public final float hue;
  
  public final float lightness;
  
  public final float saturation;
  
  public Cam16Color(float hue, float chroma, float lightness, float brightness, float colorfulness, float saturation) {
    this.hue = hue;
    this.chroma = chroma;
    this.lightness = lightness;
    this.brightness = brightness;
    this.colorfulness = colorfulness;
    this.saturation = saturation;
  }
  
  public static Cam16Color fromInt(int color) {
    ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
    float red = ColorMath.linearized(Color.red(color));
    float green = ColorMath.linearized(Color.green(color));
    float blue = ColorMath.linearized(Color.blue(color));
    float[][] srgbToXyz = ColorMath.SRGB_TO_XYZ;
    float x = srgbToXyz[0][0] * red + srgbToXyz[0][1] * green + srgbToXyz[0][2] * blue;
    float y = srgbToXyz[1][0] * red + srgbToXyz[1][1] * green + srgbToXyz[1][2] * blue;
    float z = red * srgbToXyz[2][0] + green * srgbToXyz[2][1] + blue * srgbToXyz[2][2];
    float[][] xyzToLms = ColorMath.XYZ_TO_LMS;
    float lmsL = xyzToLms[0][0] * x + xyzToLms[0][1] * y + xyzToLms[0][2] * z;
    float lmsM = xyzToLms[1][0] * x + xyzToLms[1][1] * y + xyzToLms[1][2] * z;
    float lmsS = x * xyzToLms[2][0] + y * xyzToLms[2][1] + z * xyzToLms[2][2];
    // Each cone response is scaled by its per-channel discount factor before compression.
    float[] rgbD = viewingConditions.rgbD;
    float rD = rgbD[0] * lmsL;
    float gD = rgbD[1] * lmsM;
    float bD = rgbD[2] * lmsS;
    float fl = viewingConditions.fl;
    // Post-adaptation nonlinear compression
    float rAF = (float)Math.pow(Math.abs(rD) * fl / 100.0D, 0.42D);
    float gAF = (float)Math.pow(Math.abs(gD) * fl / 100.0D, 0.42D);
    float bAF = (float)Math.pow(Math.abs(bD) * fl / 100.0D, 0.42D);
    // The sign is applied separately so negative responses compress symmetrically; the magnitude
    // 400x/(x+27.13) stays below 400.
    float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
    float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
    float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
    // Opponent color dimensions
    float a = (float)(rA * 11.0D + gA * -12.0D + bA) / 11.0F;
    float b = (float)(rA + gA - bA * 2.0D) / 9.0F;
    float u = (rA * 20.0F + gA * 20.0F + 21.0F * bA) / 20.0F;
    float p2 = (rA * 40.0F + gA * 20.0F + bA) / 20.0F;
    // atan2 yields degrees in (-180, 180], so the wrap below maps, for example, -30 to 330, giving
    // a hue in [0, 360).
    float hue = (float)Math.atan2(b, a) * 180.0F / 3.1415927F;
    if (hue < 0.0F) {
      hue += 360.0F;
    } else if (hue >= 360.0F) {
      hue -= 360.0F;
    } 
    float hueRadians = 3.1415927F * hue / 180.0F;
    float ac = p2 * viewingConditions.nbb;
    float aw = viewingConditions.aw;
    float c = viewingConditions.c;
    // J is the achromatic response relative to white, raised to c*z and scaled by 100; ac equal to
    // aw gives J = 100.
    float j = (float)Math.pow(ac / aw, viewingConditions.z * c) * 100.0F;
    Math.sqrt(j / 100.0F);
    float awPlus4 = aw + 4.0F;
    // t grows with the opponent magnitude sqrt(a² + b²) and is weighted by the hue-dependent
    // eccentricity factor (cos(h + 2) + 3.8) / 4.
    float t = (float)(Math.cos((hue < 20.14D ? 360.0F + hue : hue) * 3.141592653589793D / 180.0D + 2.0D) + 3.8D)
        * 0.25F * 3846.1538F * viewingConditions.nc * viewingConditions.ncb
        * (float)Math.sqrt(b * b + a * a) / (u + 0.305F);
    float alpha = (float)Math.pow(1.64D - Math.pow(0.29D, viewingConditions.n), 0.73D) * (float)Math.pow(t, 0.9D);
    float chroma = (float)Math.sqrt(j / 100.0D) * alpha;
    float m = viewingConditions.fLRoot * chroma;
    Math.sqrt(alpha * c / awPlus4);
    // Colorfulness M is compressed logarithmically as ln(1 + 0.0228 M) * 43.85965, so M = 0 gives
    // mstar = 0.
    float mstar = (float)Math.log(m * 0.0228F + 1.0F) * 43.85965F;
    float astar = (float)Math.cos(hueRadians) * mstar;
    float bstar = mstar * (float)Math.sin(hueRadians);
    // The brightness argument is 1.7J / (0.007J + 1), so J = 100 gives 100; the last two arguments
    // are the Cartesian coordinates of mstar at the hue angle.
    return new Cam16Color(hue, chroma, j, 1.7F * j / (0.007F * j + 1.0F), astar, bstar);
  }
  
  /**
   * Repeats fromInt's M, mstar and brightness steps from the supplied J, chroma and hue, with no
   * RGB input.
   */
  public static Cam16Color fromJch(float j, float chroma, float hue) {
    ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
    float c = viewingConditions.c;
    double jRatio = j / 100.0D;
    Math.sqrt(jRatio);
    float awPlus4 = viewingConditions.aw + 4.0F;
    float m = viewingConditions.fLRoot * chroma;
    Math.sqrt(chroma / (float)Math.sqrt(jRatio) * c / awPlus4);
    float mstar = (float)Math.log(m * 0.0228D + 1.0D) * 43.85965F;
    double hueRadians = 3.1415927F * hue / 180.0F;
    float astar = mstar * (float)Math.cos(hueRadians);
    float bstar = mstar * (float)Math.sin(hueRadians);
    return new Cam16Color(hue, chroma, j, 1.7F * j / (0.007F * j + 1.0F), astar, bstar);
  }
  
  /**
   * Undoes the forward model: alpha comes from chroma and J, t from alpha, and the achromatic
   * response from J; it then solves for a and b and reverses compression, discount and the LMS
   * transform.
   */
  public final int toInt(ViewingConditions viewingConditions) {
    float chroma = this.chroma;
    float lightness = this.lightness;
    float alpha;
    // A zero chroma or J sets alpha to 0, which avoids dividing by sqrt(0) and ends with a = b =
    // 0.
    if (chroma != 0.0D && lightness != 0.0D) {
      alpha = chroma / (float)Math.sqrt(lightness / 100.0D);
    } else {
      alpha = 0.0F;
    } 
    // The exponent 1.111... is 1/0.9, which reverses the t^0.9 step of the forward path.
    float t = (float)Math.pow(alpha / Math.pow(1.64D - Math.pow(0.29D, viewingConditions.n), 0.73D), 1.1111111111111112D);
    double hueRadians = this.hue * 3.1415927F / 180.0F;
    float eHue = (float)(Math.cos(2.0D + hueRadians) + 3.8D) * 0.25F;
    // Raising J/100 to 1/(c*z) inverts the forward J formula; J = 100 gives jRoot = 1 and so ac =
    // aw.
    float jRoot = (float)Math.pow(lightness / 100.0D, 1.0D / viewingConditions.c / viewingConditions.z);
    float ac = viewingConditions.aw * jRoot;
    float p1 = eHue * 3846.1538F * viewingConditions.nc * viewingConditions.ncb;
    float p2 = ac / viewingConditions.nbb;
    float hSin = (float)Math.sin(hueRadians);
    float hCos = (float)Math.cos(hueRadians);
    // gamma is the opponent magnitude solved from p2, t and the hue's sine and cosine; projecting
    // it onto the hue angle gives a and b.
    float gamma = (0.305F + p2) * 23.0F * t / (11.0F * t * hCos + p1 * 23.0F + t * 108.0F * hSin);
    float a = hCos * gamma;
    float b = gamma * hSin;
    float p2Scaled = p2 * 460.0F;
    // These three lines recombine p2 with a and b into the compressed cone responses.
    float rA = (p2Scaled + 451.0F * a + 288.0F * b) / 1403.0F;
    float gA = (p2Scaled - 891.0F * a - 261.0F * b) / 1403.0F;
    float bA = (p2Scaled - a * 220.0F - b * 6300.0F) / 1403.0F;
    // Inverse of the post-adaptation nonlinear compression
    float rCBase = (float)Math.max(0.0D, Math.abs(rA) * 27.13D / (400.0D - Math.abs(rA)));
    float flFactor = 100.0F / viewingConditions.fl;
    float rC = Math.signum(rA) * flFactor * (float)Math.pow(rCBase, 2.380952380952381D);
    float gCBase = (float)Math.max(0.0D, Math.abs(gA) * 27.13D / (400.0D - Math.abs(gA)));
    float gC = Math.signum(gA) * flFactor * (float)Math.pow(gCBase, 2.380952380952381D);
    float bCBase = (float)Math.max(0.0D, Math.abs(bA) * 27.13D / (400.0D - Math.abs(bA)));
    float bC = Math.signum(bA) * flFactor * (float)Math.pow(bCBase, 2.380952380952381D);
    float[] rgbD = viewingConditions.rgbD;
    // Dividing by rgbD reverses the per-channel discount applied in fromInt.
    float rF = rC / rgbD[0];
    float gF = gC / rgbD[1];
    float bF = bC / rgbD[2];
    float[][] lmsToXyz = ColorMath.LMS_TO_XYZ;
    float x = lmsToXyz[0][0] * rF + lmsToXyz[0][1] * gF + lmsToXyz[0][2] * bF;
    float y = lmsToXyz[1][0] * rF + lmsToXyz[1][1] * gF + lmsToXyz[1][2] * bF;
    float z = rF * lmsToXyz[2][0] + gF * lmsToXyz[2][1] + bF * lmsToXyz[2][2];
    return ColorConverter.xyzToInt(x, y, z);
  }
}
