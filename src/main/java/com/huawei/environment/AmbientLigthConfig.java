/*
 * Holds only constants: the sensor product and run length a calibration caller picks, and the
 * per-scene state reported back to it.
 */
package com.huawei.environment;

/**
 * Settings of the ambient light calibration: the light sensor product, the length of a run and
 * the state of one calibration scene.
 */
public final class AmbientLigthConfig {
    private AmbientLigthConfig() {
    }

    /**
     * Light sensor products, each with the type code its calibration node reports.
     */
    public enum ProductType {
        /**
         * Id 0 marks that no product is chosen.
         */
        NONE(0),
        ELLE_APDS_9253(1),
        ELLE_AMS_3701(2),
        /**
         * Shares id 2 with ELLE_AMS_3701, so the id alone cannot tell the two apart.
         */
        ANNA_AMS_3701(2),
        ANNA_STK_32670(3),
        ALL_PRODUCTS(-1);

        private final int mProductId;

        ProductType(int productId) {
            mProductId = productId;
        }

        /**
         * The product id the calibration algorithm takes.
         *
         * @return the id, -1 when the product is chosen by its own configuration
         */
        public int getProductId() {
            return mProductId;
        }
    }

    /**
     * Length of a calibration run.
     */
    public enum TimeType {
        /**
         * Ordinals 0 and 1 line up with the codes doPiplineModchoose documents for 10 s and 30 s;
         * reordering the constants breaks that match.
         */
        TIME_10S,
        TIME_30S
    }

    /**
     * State of one calibration scene.
     */
    public enum CalibrationSate {
        SUCCESSED,
        ERRO,
        CONTINUE
    }
}
