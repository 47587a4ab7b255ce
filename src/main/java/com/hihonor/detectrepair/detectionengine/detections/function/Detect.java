/*
 * Runtime-retained marker read by AbstractDetection; repairId defaults to empty and level defaults
 * to 3.
 */
package com.hihonor.detectrepair.detectionengine.detections.function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface Detect {
    String faultId();

    String adviceId();

    String repairId() default "";

    int level() default 3;
}
