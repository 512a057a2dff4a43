package com.dordevo.wechatc.utils.app;

/**
 * Arithmetic helpers for scale factors.
 */
public class MathUtils {

    /**
     * a / b as a float, e.g. div(300, 600) is 0.5. Division by 0 gives 1 (no scaling).
     */
    public static float div(float a, float b) {
        if (b == 0) {
            return 1;
        }
        return a / b;
    }
}
