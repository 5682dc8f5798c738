/*
 * Four AdsCurve values, one each for x, y, z and rotation, all sampled at the same progress value.
 * A missing key keeps the new AdsCurve from the field initializer, but an explicit null leaves the
 * field null.
 */
package com.tacz.guns.client.resource.pojo.display.gun;

public class AdsPath {
    private AdsCurve x = new AdsCurve();
    private AdsCurve y = new AdsCurve();
    private AdsCurve z = new AdsCurve();
    private AdsCurve rotation = new AdsCurve();

    public float x(float progress) {
        return x.evaluate(progress);
    }

    public float y(float progress) {
        return y.evaluate(progress);
    }

    public float z(float progress) {
        return z.evaluate(progress);
    }

    public float rotation(float progress) {
        return rotation.evaluate(progress);
    }
    /**
     * Requires all four curves to be non-null and valid; the evaluating methods above do no null
     * check themselves.
     */
    public boolean isValid() {
        return x != null && x.isValid()
                && y != null && y.isValid()
                && z != null && z.isValid()
                && rotation != null && rotation.isValid();
    }
}
