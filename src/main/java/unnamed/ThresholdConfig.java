/*
 * Reads the "default" key of the thresholding properties; any value but "true", in any case, gives
 * false.
 */
package unnamed;

import wc.utils.utilProperties;

/**
 * Thresholding settings, from utils/thresholding.properties.
 */
public final class ThresholdConfig {

    public static boolean getDefaultThresholding() {
        return Boolean.parseBoolean(utilProperties.getPropValue("thresholding", "default", "false"));
    }
}
