/*
 * Estimates a step distance from a curve model. computeDistance raises the sphere input by i/12
 * and returns one less than the first i at which the model's value falls by more than 3.2% of the
 * unshifted value. computeValue picks one of two static coefficient sets by polarity.
 * Coefficients.evaluate raises a double-exponential curve of the sphere to the power exp(weighted
 * sum of contrast, radius and two flags). main prints a sample grid.
 */
package com.pelnotro.eyeScope.q;

import java.util.Scanner;

public class NextScreenCalculator {

    /**
     * This set is used when polarity is 1, and reverseCoefficients for any other nonzero polarity.
     * Both are filled in the static block before any method runs.
     */
    private static Coefficients normalCoefficients = new Coefficients();
    private static Coefficients reverseCoefficients;
    static final float CONTRAST_THRESHOLD = 0.032f;
    static final int MAX_DISTANCE = 60;
    static final int DEFAULT_FOCUS = 130;
    static final int MIN_STEP = 6;

    static {
        normalCoefficients.intercept = -7.849f;
        normalCoefficients.slope = 2.075f;
        normalCoefficients.offset = 0.f;

        // baseValue and weightB are subtracted from contrast and radius. Both sets use 8 and 130,
        // so contrast 8 with radius 130 makes those two terms zero.
        normalCoefficients.baseValue = 8.f;
        normalCoefficients.weightA = 0.1851f;
        normalCoefficients.weightB = 130;
        normalCoefficients.weightC = 0.007813f;
        normalCoefficients.weightD = 0.52f;
        normalCoefficients.weightE = 1.1f;
        // weightF and weightG form a plus/minus pair. One of them is added to weightE depending on
        // the contact-lens flag.
        normalCoefficients.weightF = 0.194f;
        normalCoefficients.weightG = -0.194f;

        reverseCoefficients = new Coefficients();
        reverseCoefficients.intercept = -4.88f;
        reverseCoefficients.slope = 1.17f;
        reverseCoefficients.offset = 0.052f;

        reverseCoefficients.baseValue = 8.f;
        reverseCoefficients.weightA = 0.380544f;
        reverseCoefficients.weightB = 130;
        reverseCoefficients.weightC = 0.043080f;
        reverseCoefficients.weightD = 0.33f;
        reverseCoefficients.weightE = 0.89f;
        reverseCoefficients.weightF = 0.46f;
        reverseCoefficients.weightG = -0.46f;
    }

    public static int computeDistance(int polarity, int sphere, boolean contactLens, int contrast, int radius, boolean multiSpectral) {
        if (polarity == 0) {
            // A polarity of 0 skips the model and returns 60.
            return MAX_DISTANCE;
        }

        if (contrast <= 0) {
            // A zero or negative contrast is replaced by 130 before evaluation.
            contrast = DEFAULT_FOCUS;
        }

        // i runs from 7 to 61, so the loop returns between 6 (equal to MIN_STEP) and 60. If no
        // step passes the threshold, 60 is returned after the loop.
        for (int i = 7; i <= MAX_DISTANCE + 1; ++i) {
            float oldValue = computeValue(polarity, sphere, contactLens, contrast, radius, multiSpectral);
            float newValue = computeValue(polarity, sphere + i / 12.f, contactLens, contrast, radius, multiSpectral);
            // With oldValue 0.80 and newValue 0.77, 1 - 0.9625 = 0.0375 > 0.032, so i - 1 is
            // returned.
            if (1 - newValue / oldValue > CONTRAST_THRESHOLD)
                return i - 1;
        }

        return MAX_DISTANCE;
    }

    public static int convertValue(int value) {
        // Rounds a linear rescale. For example, 100 gives 100 / 10.929 + 2.15 ≈ 11.30, so 11, and
        // 0 gives 2.
        return (int) Math.round(value / 10.929f + 2.15);
    }

    public static void main(final String[] argv) {
        // Rows are radius 180, 160, 140 and 120, and columns are contrast 6 through 12. Every cell
        // uses polarity 1, sphere 10 and both flags true.
        for (int radius = 180; radius >= 120; radius -= 20) {
            for (int contrast = 6; contrast <= 12; ++contrast) {
                int distance = computeDistance(1, 10, true, contrast, radius, true);
                System.out.print(distance + " ");
            }
            System.out.print("\n");
        }

        Scanner scanner = new Scanner(System.in);
        scanner.nextLine();
    }

    private static float computeValue(int polarity, float sphere, boolean contactLens, int contrast, int radius, boolean multiSpectral) {
        if (polarity == 1) {
            return normalCoefficients.evaluate(polarity, sphere, contactLens, contrast, radius, multiSpectral);
        } else {
            return reverseCoefficients.evaluate(polarity, sphere, contactLens, contrast, radius, multiSpectral);
        }
    }

    private static void printTables() {
        normalCoefficients.printTable();
        reverseCoefficients.printTable();
    }

    private static class Coefficients {
        float intercept;
        float slope;
        float offset;

        float baseValue;
        float weightA;
        float weightB;
        float weightC;
        float weightD;
        float weightE;
        float weightF;
        float weightG;

        private float computeExponent(float sphere) {
            // Computes exp(-exp(intercept)·sphere^slope) - offset. At sphere 0 this is 1 - offset,
            // and it falls toward -offset as sphere grows.
            return (exponential(-exponential(intercept) * power(sphere, slope)) - offset);
        }

        public float evaluate(int polarity, float sphere, boolean contactLens, float contrast, int radius, boolean monochrome) {
            // exp(weightedSum) is always a positive power, so a weighted sum of 0 leaves the curve
            // value unchanged.
            return power(computeExponent(sphere), exponential(weightedSum(polarity, contactLens, contrast, radius, monochrome)));
        }

        public void printTable() {
            for (int i = 0; i < MAX_DISTANCE / 2; ++i) {
                // For the reverse set at 0, the curve is 0.948, which truncates to 94 and prints
                // 6.
                int value = (100 - (int) (computeExponent(i) * 100));
                System.out.print(value + " ");
            }
            System.out.print("\n");
        }

        private float weightedSum(int polarity, boolean contactLens, float calibratedContrast, int calibratedRadius, boolean monochrome) {
            float monochromeFactor = monochrome ? 1.f : 0.f;
            // The contact-lens weight applies only when the monochrome flag is set. For the normal
            // set with both flags true, the spectrum term is (1 - 0.52)·(1.1 + 0.194) ≈ 0.621.
            float contactLensFactor = monochrome ? (contactLens ? weightF : weightG) : 0.f;

            float contrastFactor = weightA * (calibratedContrast - baseValue);
            float geometryFactor = weightC * (calibratedRadius - weightB);
            float spectrumFactor = (monochromeFactor - weightD) * (weightE + contactLensFactor);

            return contrastFactor + geometryFactor + spectrumFactor;
        }

        private static float exponential(float value) {
            return (float) Math.exp(value);
        }

        private static float power(float value, float power) {
            return (float) Math.pow(value, power);
        }
    }
}
